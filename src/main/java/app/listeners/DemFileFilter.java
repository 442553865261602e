/*
 * File-name filter whose kind picks the extension. Kind 0 accepts names ending in .hgt, any other
 * kind accepts .txt, and case is ignored, so "N45E006.HGT" passes with kind 0.
 */
package app.listeners;

import java.io.File;
import java.io.FilenameFilter;

public final class DemFileFilter implements FilenameFilter {

	public final int kind;

	public DemFileFilter(final int kind) {
		this.kind = kind;
	}

	@Override
	public final boolean accept(final File file, final String name) {
		// The directory argument is ignored, and only the name decides.
		switch (kind) {
			case 0: {
				final String lowercaseName = name.toLowerCase();
				return lowercaseName.endsWith(".hgt");
			}
			default: {
				final String lowercaseName = name.toLowerCase();
				return lowercaseName.endsWith(".txt");
			}
		}
	}

}
