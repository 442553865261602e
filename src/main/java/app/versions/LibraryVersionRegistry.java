/*
 * Holds a set of registered library versions, with a static volatile field for one shared
 * instance.
 */
package app.versions;

import java.util.HashSet;

public final class LibraryVersionRegistry
{
	public static volatile LibraryVersionRegistry instance;

	public final HashSet<LibraryVersion> libraries;
	
	public LibraryVersionRegistry(int kind)
	{
		// Every kind yields an empty set.
		switch (kind)
		{
			case 1:
				libraries = new HashSet<>();
				return;
			default:
				libraries = new HashSet<>();
				return;
		}
	}
}
