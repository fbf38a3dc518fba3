package net.nend.android;

public final class R {
}
