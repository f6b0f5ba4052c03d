/*
 * Key-addressed persistent store that saves objects, files or streams under a string key, then
 * reads, tests for or deletes them by that key.
 */
package com.raltafen.storage;

import java.io.File;
import java.io.InputStream;

public interface AppDataStorage
{
	void storeObject( String key, Object object );
	void storeFile( String key, File file );
	void storeStream( String key, InputStream stream );
	Object retrieve( String key );
	boolean contains( String key );
	void remove( String key );
}
