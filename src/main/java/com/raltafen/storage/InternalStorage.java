/*
 * Keeps values in private app files and persists a serialized key-to-filename map in its own file,
 * so keys survive restarts. Each store call resolves a filename through that map. A new key is
 * added and the map saved first, then the object, stream or file contents are written to that
 * name. Reads and removals look the key up in the same map. The map loads lazily and stays null
 * while external storage reports unmounted, and meanwhile every public method does nothing or
 * returns null or false. All I/O exceptions are caught and dropped.
 */
package com.raltafen.storage;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class InternalStorage implements AppDataStorage
{
	/**
	 * Private file holding the serialized key-to-filename map written by saveIndex.
	 */
	static final String INDEX_FILE_NAME = "internal_storage_index";
	static InternalStorage instance = null;
    /**
     * Maps each key to a private filename. It is null until retrieveIndex succeeds, and public
     * methods treat null as storage not ready.
     */
    Map<String, String> storageIndex = null;
    
	Context appContext;
	/**
	 * Chooses the filename scheme in fileNameFromKey; this class never sets it, so a key
	 * without a folder is its own filename.
	 */
	boolean secure = false;
	/**
	 * Chunk size used when copying streams into private files.
	 */
	final static int BYTE_IO_LENGTH=4096;
	
	public InternalStorage( Context appContext )
	{
		this.appContext = appContext;
		retrieveIndex();		
	}
			
	/**
	 * Deserializes one object from a private file and returns null when the file is absent,
	 * unreadable or holds an unknown class, because every exception is caught.
	 */
	private Object readFile( String path )
	{
        FileInputStream fIn = null;
        ObjectInputStream oIn = null;
		try
		{
			fIn = appContext.openFileInput( path );
            oIn= new ObjectInputStream( fIn );
            return oIn.readObject();
        }
		catch ( Exception e )
		{
        	return null;
		}
		finally
		{
			if( oIn != null )
				try{ oIn.close(); } catch ( Exception e ) {  }
			if( fIn != null )
				try{ fIn.close(); } catch ( Exception e ) {  }
		}
	}

	private int getMode()
	{
		return Context.MODE_PRIVATE;
	}
	
	/**
	 * Serializes one object into a private file. Opening without append replaces earlier contents,
	 * and a failure gives the caller no signal.
	 */
	private void writeFile( String filename, Object outObject )
	{
		ObjectOutputStream oOut= null;
        try
        {
            FileOutputStream fOut = appContext.openFileOutput( filename, getMode() );
            oOut = new ObjectOutputStream( fOut );
            oOut.writeObject( outObject );
            oOut.close();
        }        
        catch ( Exception e ) {  }
		finally
		{
			if( oOut != null )
				try { oOut.close(); } catch ( Exception e ) {  }
		}
	}
	
	
	/**
	 * Copies the stream into a private file in 4096-byte chunks until read returns -1 or 0. The
	 * input stream is left open for the caller to close.
	 */
	private void writeFile( String path, InputStream inStream )
	{
        FileOutputStream fOut = null;
		try
		{
			fOut = appContext.openFileOutput(path, getMode() );
	        while( true )
	        {
		        byte[] buffer = new byte[BYTE_IO_LENGTH];
		      	int the_count = inStream.read( buffer, 0, BYTE_IO_LENGTH );
		       	if( the_count <= 0 )
		       		break;	                    
	    		fOut.write( buffer, 0, the_count);
	     	}	
	   }		
	    catch (Exception e) {  }
		finally
		{
			if( fOut != null )
				try { fOut.close(); } catch ( Exception e ) {  }
		}
    }
	
	
	/**
	 * Copies an outside file into a private file through the stream version and closes the input
	 * stream it opened itself.
	 */
	private void writeFile( String path, File file )
	{
        FileInputStream fIn = null;
		try
		{
			fIn = new FileInputStream( file );
			writeFile( path, fIn );
	   }		
	    catch (Exception e) {  }
		finally
		{
			if( fIn != null )
				try { fIn.close(); } catch ( Exception e ) {  }
		}
    }

	/**
	 * Loads the map from its file, or starts an empty one when the file is missing or does not
	 * hold a Map.
	 */
	private void retrieveIndex()
	{	
		// Storage not ready yet: retry later
		if ( Environment.getExternalStorageState().equals( Environment.MEDIA_UNMOUNTED ) )
		{			
	        // While unmounted, storageIndex stays null and a retry is posted after 2000 ms. The
	        // no-argument Handler needs the calling thread to have a Looper, as the main thread
	        // does.
	        Handler handler = new Handler();
	        Runnable r = new Runnable()
	        {
	          public void run()
	          {
	        	  retrieveIndex();
	          }
	        };

	      handler.postDelayed( r , 2000 );
	      return;
		}
		
		// readFile returns null for a missing or unreadable file, so this falls through to an
		// empty map.
		Object obj = readFile( INDEX_FILE_NAME );
    	if( obj instanceof Map )
	    	storageIndex = (Map<String, String>) obj;

    	if( storageIndex == null )
    		createIndex();
	}

	private void createIndex()
	{
		storageIndex = new HashMap< String, String >();
	}

	private void saveIndex( )
	{	    	
    	writeFile( INDEX_FILE_NAME, storageIndex );	    	
	}


	/**
	 * Lazy accessor used by every public method; each call made while storage is unmounted starts
	 * another retrieveIndex attempt.
	 */
	private Map< String, String > getIndex()
	{
		if( storageIndex == null )
			retrieveIndex();
    	return storageIndex;	    	
	}

	/**
	 * In secure mode, or for a key with a folder, the name is the MD5 digest as lowercase hex
	 * without leading zeros, so it can be shorter than 32 characters, or the key itself if MD5 is
	 * unavailable. Otherwise it is the key itself: "a.cbz" stays "a.cbz".
	 */
	private String fileNameFromKey( String key )
	{
		if( secure || new File( key ).getParent() != null )
		{
			MessageDigest mDigest;
			try
			{
				mDigest = MessageDigest.getInstance( "MD5" );
			} catch( NoSuchAlgorithmException e ) {	return key; }
			mDigest.update( key.getBytes(), 0, key.length() );
			BigInteger i = new BigInteger( 1, mDigest.digest() );
			return i.toString( 16 );			
		}
		else
		{
			return (new File( key )).getName();
		}
		
	}

	/**
	 * Returns null for unknown keys and also for known keys whose file cannot be read or
	 * deserialized.
	 */
	@Override
	public Object retrieve( String key )
	{
		if( key == null )
			return null;
		if( !contains( key ) )
			return null;
		String filename = getIndex().get( key );
		return readFile( filename );		
	}

	
	/**
	 * An existing key reuses its filename. A new key gets its entry added and the map saved before
	 * the data is written, so the entry remains even if the write fails, and retrieve then returns
	 * null.
	 */
	@Override
	public void storeObject( String key, Object object )
	{
		if( key == null )
			return;
		
		// This local hides the field; null means the map is not loaded yet, and the value is
		// dropped.
		Map<String, String> storageIndex = getIndex();
		if( storageIndex == null )
			return;

		String filename = null;
		if( contains( key ) )
		{
			filename = storageIndex.get( key );
		}
		else
		{
			filename = fileNameFromKey( key );
			storageIndex.put( key, filename );
			saveIndex( );
		}
		
    	writeFile( filename, object );	    	
	}


	/**
	 * Resolves the filename the same way as storeObject, then copies the file's raw bytes.
	 * retrieve deserializes, so it only returns an object if those bytes are a serialized object.
	 */
	@Override
	public void storeFile(String key, File file)
	{
		if( key == null )
			return;
		Map<String, String> storageIndex = getIndex();
		if( storageIndex == null )
			return;

		String filename = null;
		if( contains( key ) )
		{
			filename = storageIndex.get( key );
		}
		else
		{
			filename = fileNameFromKey( key );
			storageIndex.put( key, filename );
			saveIndex( );
		}
		
    	writeFile( filename, file );	    	    	
	}

	/**
	 * Same flow as storeFile for an open stream; the caller still owns the stream and must close
	 * it.
	 */
	@Override
	public void storeStream(String key, InputStream stream)
	{
		if( key == null )
			return;
		Map<String, String> storageIndex = getIndex();
		if( storageIndex == null )
			return;

		String filename = null;
		if( contains( key ) )
		{
			filename = storageIndex.get( key );
		}
		else
		{
			filename = fileNameFromKey( key );
			storageIndex.put( key, filename );
			saveIndex( );
		}
		
    	writeFile( filename, stream );	    	    	
	}


	/**
	 * Membership depends only on the map entry; the backing file is not checked.
	 */
	@Override
	public boolean contains(String key)
	{
		if( key == null )
			return false;
		Map<String, String> storageIndex = getIndex();		
		if( storageIndex == null )
			return false;
		return storageIndex.containsKey( key );
	}


	/**
	 * The entry is removed and the map saved before the private file is deleted.
	 */
	@Override
	public void remove(String key)
	{
		if( key == null )
			return;
		if( !contains( key ) )
			return;

		Map<String, String> storageIndex = getIndex();
		String filename = storageIndex.get( key );
		storageIndex.remove( key );
		saveIndex( );
		appContext.deleteFile( filename );
	}
	
}
