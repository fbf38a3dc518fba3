package com.futuremind.recyclerviewfastscroll;

/**
 * Stand-in for com.futuremind.recyclerviewfastscroll.SectionTitleProvider (futuremind
 * recyclerviewfastscroll, not served): the adapter names the section of a position for the bubble.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
