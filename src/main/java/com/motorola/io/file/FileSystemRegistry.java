package com.motorola.io.file;

import java.util.Enumeration;

/**
 * Provides no roots and keeps no listeners, so adding or removing one has no effect.
 */
public final class FileSystemRegistry {
	
	/** no root list is available; always returns null */
	public static Enumeration listRoots() {
		return null;
	}

	public static void addFileSystemListener(Listener fsl) {
	}

	public static void removeFileSystemListener(Listener fsl) {
	}
}
