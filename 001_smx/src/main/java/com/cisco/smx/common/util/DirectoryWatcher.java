package com.cisco.smx.common.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Timer task that calls onChange for each file of a directory with the given extension that is
 * new or modified since the previous run; on the first run every such file is new.
 */
public abstract class DirectoryWatcher extends TimerTask {

	private final File dir;
	private final String suffix;
	private final Map<File, Long> lastModified = new HashMap<File, Long>();

	public DirectoryWatcher(String dirPath, String fileExtension) {
		this.dir = new File(dirPath);
		this.suffix = "." + fileExtension;
	}

	@Override
	public void run() {
		// Null when dir is missing or not a directory; the run then does nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(suffix)) {
				Long modified = file.lastModified();
				// put returns the previous time, null for a file not seen before, so new and
				// changed files both fire.
				if (!modified.equals(lastModified.put(file, modified))) {
					onChange(file);
				}
			}
		}
	}

	protected abstract void onChange(File file);
}
