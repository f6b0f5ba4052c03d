/*
 * Runs a live wallpaper that shows pages of a comic archive chosen in shared preferences. Each
 * engine copies the chosen archive, or a bundled placeholder image when none exists, into private
 * app storage and records its name under a fixed storage key. It then builds a single- or two-page
 * pager over that copy. Preference changes re-read every option, refresh the copy or the pager as
 * needed and request a redraw. Surface, visibility and home-screen offset events also redraw
 * through WallGalleryDisplay, and a double tap turns pages forward or back depending on the
 * current horizontal offset.
 */
package com.raltafen.wallgallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.raltafen.comic.layout.CBRDualPager;
import com.raltafen.comic.layout.CBRPager;
import com.raltafen.comic.layout.CBRSinglePager;
import com.raltafen.comic.resource.CBRFactory;
import com.raltafen.storage.InternalStorage;
import com.raltafen.wallgallery.display.WallGalleryDisplay;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates one WallGalleryEngine per wallpaper instance; the service holds no state of its own.
 */
public class WallGalleryService extends WallpaperService
{
	/**
	 * Preferences file that each engine reads and listens to.
	 */
	public static final String SHARED_PREFS_NAME="wallcomic_settings";
	/**
	 * Storage key whose stored value is the name under which the current comic copy is kept.
	 */
	public static final String CBR_INTERNAL_KEY_KEY = "comic_name";
	/**
	 * Preference key holding the path of the chosen comic file.
	 */
	public static final String CBR_PATH_KEY = "cbrPath";
	/**
	 * Starting internal name in updateStorage; it equals the placeholder name used in that
	 * method's fallback.
	 */
	public static final String DEFAULT_CBR_INTERNAL_KEY = "place_holder.png";	
	
   @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
	public Engine onCreateEngine()
	{
		// Each call yields a fresh engine with its own storage handle and preference listener.
		return new WallGalleryEngine( this );
	}

	/**
	 * An instance of the core engine that will be created by the service.
	 */
	public class WallGalleryEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
	{
		// Layout and align values
		public static final String FIT_NONE = "none";
		/**
		 * Option values for the preference keys. Only LAYOUT_1 is compared in this class; the fit
		 * and align strings are returned unchanged by the getters.
		 */
		public static final String FIT_SCREEN = "screen";
		public static final String FIT_WIDTH = "width";
		public static final String FIT_HEIGHT = "height";
		public static final String FIT_SCREEN_KEEP_RATIO = "screen_ratio";
		public static final String LAYOUT_1 = "one";
		public static final String LAYOUT_2 = "two";
		public static final String VERT_ALIGN_TOP = "top";
		public static final String VERT_ALIGN_CENTER = "center";
		public static final String VERT_ALIGN_BOTTOM = "bottom";
		public static final String HOR_ALIGN_LEFT = "left";
		public static final String HOR_ALIGN_CENTER = "center";
		public static final String HOR_ALIGN_RIGHT = "right";
		
		private WallpaperService mService;
		private SharedPreferences mPrefs;

		private String fitOption;
		private String layoutOption;
		private String horAlign;
		private String vertAlign;
		/**
		 * Latest horizontal wallpaper offset, from 0 to 1, set in onOffsetsChanged and read by
		 * onDoubleTap and the display.
		 */
		private float xOffset;
		
		/**
		 * Pager over the stored copy; updateCbr closes the old one before replacing it.
		 */
		private CBRPager cbrPager;
		private WallGalleryDisplay display;
		private GestureDetector gestureDetector;
				
		Context appContext = null;
		/**
		 * This engine's handle on the map and files where the comic copy and its name are kept.
		 */
		InternalStorage storage = null;
		/**
		 * Path last read from preferences. It is null when unset at onCreate but an empty string
		 * after a change event where the preference is absent.
		 */
		String cbrFilePath = null;
		boolean allHome = false;
		
	    /**
	     * The listener is registered before onCreate has run, so the callback can fire while
	     * display is still null.
	     */
	    public WallGalleryEngine( WallpaperService service )
	    {
	        super();
	        mService = service;
	        mPrefs = service.getSharedPreferences( SHARED_PREFS_NAME, Context.MODE_PRIVATE );
	        mPrefs.registerOnSharedPreferenceChangeListener( this );
	        appContext = service.getApplicationContext();	        
	        storage = new InternalStorage( appContext );	
	    }
	    
	    public WindowManager getWindowManager()
	    {
	    	return (WindowManager)mService.getSystemService( Context.WINDOW_SERVICE );
	    }
	    
	    
	    /**
	     * 
	     * Getters
	     */
	    
		public String getFitOption()
		{
			return this.fitOption;
		}
		

		public String getHorAlign()
		{
			return horAlign;
		}

		
		public String getVertAlign()
		{
			return vertAlign;
		}

		
		public float getXOffset()
		{
			return xOffset;
		}
		
		
		/**
		 * Builds the pager on first use; it stays null when no stored copy can be found.
		 */
		public CBRPager getPager()
		{
			if( cbrPager == null )
				updateCbr();
			return cbrPager;
		}
		

		
		/**
		 * Replaces the stored comic copy. It first deletes the file named by the stored pointer;
		 * remove ignores a null or unknown name. It then copies the file at cbrFilePath and points
		 * CBR_INTERNAL_KEY_KEY at its file name, or stores the bundled placeholder when the path
		 * is null or the file is missing.
		 */
		private void updateStorage()
		{
			if( storage != null )
			{
				storage.remove( (String)storage.retrieve(CBR_INTERNAL_KEY_KEY) );
				boolean updateSuccess = false;
				String cbr_internal_key = DEFAULT_CBR_INTERNAL_KEY;
				if( cbrFilePath != null )
				{
		            File file = new File( cbrFilePath );
		            if( file.exists() )
		            {	            	
						cbr_internal_key = file.getName();
						// The pointer is written before the copy, and both entries are saved in
						// the storage map.
						storage.storeObject( CBR_INTERNAL_KEY_KEY, cbr_internal_key );
			            storage.storeFile( cbr_internal_key, file );
						updateSuccess = true;
		            }
				}

				// Example: an empty path "" gives a File that does not exist, updateSuccess stays
				// false, and the raw resource is copied under place_holder.png.
				if( !updateSuccess )
				{
					// Fall back to the bundled place holder image
					InputStream inStream = getResources().openRawResource( R.raw.place_holder );
					cbr_internal_key = "place_holder.png";
					storage.storeObject( CBR_INTERNAL_KEY_KEY, cbr_internal_key );
					storage.storeStream( cbr_internal_key, inStream );
					// storeStream leaves the stream open, so it is closed here.
					if( inStream != null )
						try{ inStream.close(); }catch( IOException e ){ }
				}
			}
						
		}
		
		
		/**
		 * Rebuilds the pager only when the pointer exists, names a stored key, and that file is
		 * present in the files directory; otherwise the current pager is kept.
		 */
		private void updateCbr()
		{			
			String cbr_internal_key = null;
			if( storage != null &&  storage.contains( CBR_INTERNAL_KEY_KEY) )
			{
				cbr_internal_key = (String)storage.retrieve( CBR_INTERNAL_KEY_KEY );
				if( storage.contains( cbr_internal_key ) )
				{
					// The non-secure storage scheme names the file of a key without a folder after
					// the key, and the stored keys are such bare names, so the copy sits directly
					// at filesDir/key.
					File file = new File( appContext.getFilesDir(), cbr_internal_key);
					if( file.exists() )
					{
						if( cbrPager != null )
							cbrPager.close();
						
				        // "one" gives a single-page pager; any other value, including "two", gives
				        // a two-page pager.
				        if( layoutOption.equals( LAYOUT_1 ) )
				        	cbrPager = new CBRSinglePager( CBRFactory.getCBR( file ) );
				        else
				        	cbrPager = new CBRDualPager( CBRFactory.getCBR( file ) );
					}
				}
			}
		}
		
		
	    /**
	     * Loads options with string-resource defaults. A comic is copied into storage only when no
	     * pointer is stored yet, on the first run; later runs reuse the stored copy. The display
	     * is created last, after the pager exists.
	     */
	    @Override
	    public void onCreate( SurfaceHolder surfaceHolder )
	    {
	        super.onCreate( surfaceHolder );
	        setTouchEventsEnabled( true );
	        gestureDetector = new GestureDetector( mService, this );
	        fitOption = mPrefs.getString("image_fit", getResources().getString(R.string.default_fit));
	        layoutOption = mPrefs.getString("page_layout", getResources().getString(R.string.default_page_layout));
	        horAlign = mPrefs.getString("hor_align", getResources().getString(R.string.default_hor_align));
	        vertAlign = mPrefs.getString("vert_align", getResources().getString(R.string.default_vert_align));	        
	        
	        cbrFilePath = mPrefs.getString(CBR_PATH_KEY, null );

	        if( !storage.contains( CBR_INTERNAL_KEY_KEY) )
	        	updateStorage();
	        
	        updateCbr();

			display = new WallGalleryDisplay( this );
	    	
	    }


	    @Override
	    public void onDestroy()
	    {
	        super.onDestroy();
	        mPrefs.unregisterOnSharedPreferenceChangeListener( this );
	        if( cbrPager != null )
	        	cbrPager.close();
	    }

	    boolean mVisible;

	    /**
	     * Redraws only on becoming visible; hiding just records the flag.
	     */
	    @Override
	    public void onVisibilityChanged( boolean visible )
	    {
	        mVisible = visible;
	        if( visible )
                display.drawUpdate();
	    }

	    @Override
	    public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height )
	    {
	        super.onSurfaceChanged( holder, format, width, height );
	        display.drawUpdate();
	    }
	    
	    @Override
	    public void onSurfaceCreated( SurfaceHolder holder){
	        super.onSurfaceCreated( holder );
	    }

	    @Override
	    public void onSurfaceDestroyed( SurfaceHolder holder){
	        super.onSurfaceDestroyed( holder );
	        mVisible = false;
	    }

	    /**
	     * The home screen reports xOffset from 0 on its leftmost page to 1 on its rightmost. The
	     * value is stored for drawing and page turns, then the view is redrawn.
	     */
	    @Override
	    public void onOffsetsChanged( float xOffset, float yOffset, float xOffsetStep,     
	            float yOffsetStep, int xPixelOffset, int yPixelOffset )
	    {
	    	this.xOffset = xOffset;
	        display.drawUpdate();
	    }
	    
	    
	    @Override
	    public void onTouchEvent( MotionEvent event )
	    {            
	        super.onTouchEvent( event );
	        gestureDetector.onTouchEvent( event );
	    }

	    
	    
		/**
		 * Runs for any changed key and re-reads all options, comparing each with its current
		 * value. A fit or align change redraws. A layout change rebuilds the
		 * pager, and a path change refreshes the stored copy and then rebuilds. Example: with no
		 * path preference, the default "" differs from a null cbrFilePath, so the first event runs
		 * updateStorage, which stores the placeholder.
		 */
		@Override
		public void onSharedPreferenceChanged( SharedPreferences prefs, String key )
		{
			boolean needUpdateCbr = false;
			boolean needUpdateDraw = false;
			String value = "";
			
	        value = prefs.getString("image_fit", getResources().getString(R.string.default_fit) );
			if( value != null && !value.equals( fitOption ) )
				needUpdateDraw = true;
			fitOption = value;
	        
	        value =prefs.getString("page_layout", getResources().getString(R.string.default_page_layout));
			if( value != null && !value.equals( layoutOption ) )
			{
				layoutOption = value;
				needUpdateCbr = true;
				needUpdateDraw = true;
			}
	        
	        value = prefs.getString("hor_align", getResources().getString(R.string.default_hor_align));
			if( value != null && !value.equals( horAlign ) )
			{
				horAlign = value;
				needUpdateDraw = true;
			}
	        
	        value = prefs.getString("vert_align", getResources().getString(R.string.default_vert_align));
			if( value != null && !value.equals( vertAlign ) )
			{
				vertAlign = value;
				needUpdateDraw = true;
			}
	        
        	value = prefs.getString( CBR_PATH_KEY, "" );
			if( value != null && !value.equals( cbrFilePath ) )
			{
				cbrFilePath = value;
				updateStorage();
				needUpdateCbr = true;
				needUpdateDraw = true;
			}
			
			// Runs after updateStorage so that the new pager opens the fresh copy.
			if( needUpdateCbr )
				updateCbr();
			
			// display is null when this fires before onCreate.
			if( display != null )
			{				
				if( needUpdateDraw )
					display.drawUpdate( true  );
			}
			
		}


		/**
		 * Returns false, leaving the event unconsumed; the other gesture callbacks below also
		 * return false or do nothing.
		 */
		@Override
		public boolean onDown(final MotionEvent e)
		{			
			return false;
		}


		/**
		 * Example: xOffset 0.75 moves to the next page and 0.25 to the previous one; exactly 0.5
		 * counts as forward. It redraws even without a pager.
		 */
		@Override
		public boolean onDoubleTap(final MotionEvent e)
		{
			CBRPager pager = getPager();
			if( pager != null )
			{
				if( xOffset>=0.5 )
					pager.nextPage();
				else
					pager.prevPage();
			}
			display.drawUpdate( true );
			return false;
		}


		@Override
		public boolean onDoubleTapEvent(final MotionEvent e)
		{
			return false;
		}


		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e)
		{
			return false;
		}
	    
		
		@Override
		public boolean onSingleTapUp(final MotionEvent e)
		{
			return false;
		}

		@Override
		public void onLongPress(final MotionEvent e){}


		/**
		 * Flings are ignored; pages change only by double tap.
		 */
		@Override
		public boolean onFling(final MotionEvent e1,
				final MotionEvent e2,
				float velocityX,
				float velocityY)
		{
			return false;
		}


		/**
		 * Scrolling is left to the home screen, which reports it through onOffsetsChanged.
		 */
		@Override
		public boolean onScroll(final MotionEvent e1,
				final MotionEvent e2,
				final float distanceX,
				final float distanceY)
		{
			return false;
		}


		@Override
		public void onShowPress(final MotionEvent e){}

}	    
}
