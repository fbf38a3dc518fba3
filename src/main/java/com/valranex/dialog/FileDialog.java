/*
 * Builds a dialog that browses the file system one directory at a time and reports the chosen path
 * through a FileSelectedListener. The constructor fills a ListView by calling listDirectory.
 * FileItemClickListener then navigates by changing currentPath and calling listDirectory again, so
 * currentPath must keep its trailing slash for the path joins to work. An extensions value of "/"
 * switches to directory mode, where only folders are listed and the OK button reports currentPath.
 */
package com.valranex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends android.app.AlertDialog implements
		DialogInterface {

	String currentPath = "";
	Context context;
	FileSelectedListener listener;
	/**
	 * Comma-separated suffixes, each used as a regex after a literal dot; empty lists every file.
	 */
	String extensions = "";
	ArrayAdapter adapter;
	boolean directoryMode = false;

	public FileDialog(Context context, FileSelectedListener listener,
			String root, String extensions) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.currentPath = root;
		this.extensions = extensions;

		if (extensions.equals("/")) {
			directoryMode = true;
		}

		buildView();

	}

	private void buildView() {
		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		setView(lLayout);

		ListView listView = new ListView(context);
		lLayout.addView(listView);

		adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1);
		listDirectory(currentPath);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new FileItemClickListener(this));

		setTitle("[" + currentPath + "]");
		// Without directory mode the only button is labelled cancel and has no listener, so
		// tapping a file in the list is the only way to report a result.
		if (!directoryMode) {
			setButton(DialogInterface.BUTTON_POSITIVE,
					context.getText(android.R.string.cancel), (OnClickListener) null);
		} else {
			setButton(
					DialogInterface.BUTTON_POSITIVE,
					context.getText(android.R.string.ok),
					new FileConfirmListener(this));
			setButton(
					DialogInterface.BUTTON_NEGATIVE,
					context.getText(android.R.string.cancel),
					(OnClickListener) null);
		}
		
	}

	final void listDirectory(String directory) {
		FileNameComparator fnc = new FileNameComparator(this);

		File f1 = new File(directory);
		File[] files = null;
		// listFiles returns null when the path is not a readable directory, which leaves only the
		// ".." entry in the list.
		try {
			files = f1.listFiles();
		} catch (Exception e) {

		}
		adapter.clear();
		// ".." is added before the sorted names, so it always sits at position 0, which
		// FileItemClickListener treats as going up.
		adapter.add(new String(".."));

		if (files == null) {
			// Can't read the directory, might be a permissions problem

		} else {

			List<String> files_list = new ArrayList<String>();
			int i = 0;
			for (File file : files) {
				if (file.isDirectory()) {
					files_list.add("/" + file.getName());
				}

				else if (!directoryMode) {

					// Check file extensions
					if (extensions.length() == 0) {
						files_list.add(file.getName());
					} else {

						String[] extArray = extensions.split(",");
						boolean extOK = false;
						for (i = 0; i < extArray.length; i++) {
							// For example "cue" gives .*\.cue, which must match the whole name, so
							// game.cue passes but game.cue.bak does not.
							String regEx = ".*\\." + extArray[i];
							if (file.getName().matches(regEx)) {
								extOK = true;
							}
						}
						if (extOK) {
							files_list.add(file.getName());
						}

					}
				}
			}

			String[] fslist = files_list.toArray(new String[0]);
			Arrays.sort(fslist, fnc);
			for (String string : fslist) {
				adapter.add(new String(string));
			}

		}

	}

}
