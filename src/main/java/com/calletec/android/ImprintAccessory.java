/*
 * Holds the display data for one accessory: title, subtitle, image width, two image names and a
 * URL, plus an optional decoded bitmap and the local path of a saved image. It carries the text
 * fields and the path through a Bundle. Its static helpers fetch images over HTTP: one measures a
 * remote image's width, one decodes it downsampled toward a target size, two download and save
 * images as PNG or JPEG (one joining two side by side), and one copies any URL's bytes to a file.
 * Each helper catches its own errors and signals failure by returning 0 or null, or by doing
 * nothing.
 */
package com.calletec.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ImprintAccessory {
	
	private String _title;
	private String _subTitle;
	private int _width;
	private String _drawableImageName;
	private String _backgroundImageName;
	private String _accssoryUrl;
	
	/**
	 * The constructors set neither the bitmap nor the saved-file path; both start null and are
	 * filled through the setters.
	 */
	private Bitmap _imageBitmap = null;
	private String _imagePhysicalPath = null;
	
	// constructor
	public ImprintAccessory(){
		
	}
	
	public ImprintAccessory(String title, 
			String subTitle, 
			int width,  
			String drawableImageName, 
			String backgroundImageName,
			String accessoryUrl){
		_title = title;
		_subTitle =subTitle;
		_drawableImageName = drawableImageName;
		_backgroundImageName = backgroundImageName;
		_accssoryUrl = accessoryUrl;
		_width = width;
		
		_imageBitmap = null;
		_imagePhysicalPath = null;
	}

	// getter and setter
	public void setTitle(String title){
		_title  = title;
	}
	
	public String getTitle(){
		return _title;
	}
	
	public void setSubTitle(String subTitle){
		_subTitle  = subTitle;
	}
	
	public String getSubTitle(){
		return _subTitle;
	}
	
	public void setDrawableImageName(String drawableImage){
		_drawableImageName  = drawableImage;
	}
	
	public String getDrawableImageName(){
		return _drawableImageName;
	}
	
	public void setBackgroundImageName(String backgroundImage){
		_backgroundImageName  = backgroundImage;
	}
	
	public String getBackgroundImageName(){
		return _backgroundImageName;
	}
	
	public void setAccssoryUrl(String accssoryUrl){
		_accssoryUrl  = accssoryUrl;
	}
	
	public String getAccssoryUrl(){
		return _accssoryUrl;
	}
	
	public void setBitmap(Bitmap imageBitmap){
		_imageBitmap = imageBitmap;
	}
	
	public Bitmap getBitmap(){
		return _imageBitmap;
	}
	
	public void setPhysicalPath(String imagePhysicalPath){
		_imagePhysicalPath = imagePhysicalPath;
	}
	
	public String getPhysicalPath(){
		return _imagePhysicalPath;
	}
	
	public void setWidth(int w){
		_width = w;
	}
	
	public int getWidth(){
		return _width;
	}
	
	//to bundle
	public Bundle toBundle(){
		// The bitmap itself is not stored, only its saved path, so a copy rebuilt by fromBundle
		// has a null bitmap until one is set again.
		Bundle b = new Bundle();
		b.putString("imprintAccessoryTitle", _title);		
		b.putString("imprintAccessorySubTitle", _subTitle);
		b.putInt("imprintAccessoryImageWidth", _width);
		b.putString("imprintAccessoryImage", _drawableImageName);
		b.putString("imprintAccessoryBackgroundImage", _backgroundImageName);
		b.putString("imprintAccessoryUrl", _accssoryUrl);
		
		b.putString("imprintAccessoryImagePhysicalPath", _imagePhysicalPath);		
			
		return b;
	}
	
	//from bundle
	public static ImprintAccessory fromBundle(Bundle b){
		ImprintAccessory r = new ImprintAccessory(
				b.getString("imprintAccessoryTitle"), 
				b.getString("imprintAccessorySubTitle"), 
				b.getInt("imprintAccessoryImageWidth"),
				b.getString("imprintAccessoryImage"), 			
				b.getString("imprintAccessoryBackgroundImage"),
				b.getString("imprintAccessoryUrl"));
		
		// The path is restored through the setter because the six-argument constructor resets it
		// to null.
		r.setPhysicalPath(b.getString("imprintAccessoryImagePhysicalPath"));
		return r;
	}
	
	
	/**
	 * Decodes only the image header (inJustDecodeBounds), so no pixel memory is allocated, and
	 * returns the width in pixels. A failed connection yields a null stream, and the exception
	 * that follows is caught, giving 0. An OutOfMemoryError also leaves 0, after a request for
	 * garbage collection.
	 */
	public static int getBitmapImageWidth(String imgUrl){
		int result = 0;		
		try{
			InputStream is = getHTTPConnectionInputStream(imgUrl);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			result = options.outWidth;			
		}catch(Exception e){						
			result = 0;			
		}catch (OutOfMemoryError e) {			
			// try to free memory with garbage collection
		     System.gc(); 
		}			
		return result;
	}
	/**
	 * Decodes twice. The bounds-only pass reads the source size but consumes the stream, so a
	 * second connection is opened for the real decode. The sample size from getRoughScale shrinks
	 * the image toward the requested width and height. Any exception or OutOfMemoryError returns
	 * null.
	 */
	public static Bitmap getImageBitmap(String imgUrl,int width, int height){
		try{
			InputStream is = getHTTPConnectionInputStream(imgUrl);

			//use decodeStream first time
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			//use decodestream second			
			// refresh the inputStream
			is = getHTTPConnectionInputStream(imgUrl);
			// calculate scale size
			options.inSampleSize = 
		    getRoughScale(options.outWidth, options.outHeight, width, height);		    
		    options.inJustDecodeBounds = false;			
		   
		    Bitmap bmp = BitmapFactory.decodeStream(is, null, options);	
		    
			return bmp;
		}catch(Exception e){						
			return null;			
		}catch (OutOfMemoryError e) {			
			// try to free memory with garbage collection
		     System.gc(); 
		     return null;
		}		
	}
	
	// halves the size until half of it fits into the destination size
	private static int getRoughScale(int outWidth, int outHeight, int destWidth, int destHeight) { 
	    // Example: a 1000x800 source with a 200x200 target. The width halves to 500, too wide, so
	    // scale becomes 2. It halves to 250, still too wide, so scale becomes 4. Then 125 wide and
	    // 200/2=100 high both fit, so 4 is returned and the image decodes at 250x200. The decoded
	    // image can therefore be up to twice the target in each dimension. The result is always a
	    // power of two.
	    int scale = 1; 
	    while (true) { 
	        outWidth = outWidth / 2; 
	        if (outWidth <= destWidth && outHeight / 2 <= destHeight) { 
	            break; 
	        } 
	        outHeight = outHeight / 2; 
	        scale = scale * 2; 
	    } 
	    return scale;      
	} 
	
	/**
	 * Decodes the image at full size, creates dirPath if needed and writes the image there as
	 * fileName. A name ending in .jpg, in any case, is saved as JPEG; anything else, including
	 * .jpeg, is saved as PNG, where the quality of 100 has no effect. Returns null for an empty
	 * URL or a failed decode; otherwise returns the bitmap even if the save fails.
	 */
	public static Bitmap DownloadImage(String imgUrl, 
			String fileName, 
			String dirPath) {   

	    Bitmap bm = null;   

	    if(imgUrl == null || imgUrl.length() == 0)
	    	return bm;
	    
	    
	    try {  

            // Download bmInput
	    	BitmapFactory.Options bmbro = new BitmapFactory.Options();
	    	bmbro.inSampleSize = 1;
	        bmbro.inJustDecodeBounds = false;   
	        URL url = new URL(imgUrl);   	    
	        bm = BitmapFactory.decodeStream((InputStream) url.getContent(), null,  bmbro);
	        
            // save the bitmap to the given directory
            new File(dirPath).mkdirs();		           
            File f = new File(dirPath, fileName);
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);	            
	           
            //set png or jpg
	        if(fileName.toLowerCase(Locale.getDefault()).endsWith(".jpg")){
	        	bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        }else{	
	        	bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        }
	        // close the outputstream
            fos.close();  	            
             
	    }catch(Exception e) {   
	    	// ignore the error
	    }catch(OutOfMemoryError e){
	    	// try to free memory with garbage collection
		     System.gc(); 
	    }
	    return bm;	         
	}   
	
	// joins the two images side by side at half size, saves the result and returns the left image
	public static Bitmap DownloadImage(String imgUrlL,String imgUrlR,
			String fileName, 
			String dirPath) {   

	    Bitmap bm = null;   

	    if(imgUrlL == null || imgUrlL.length() == 0)
	    	return bm;
	    
	    
	    // Example: a 200x100 left image and a 300x80 right image give a 252x50 canvas, which is 2
	    // + (200+300)/2 wide and 100/2 high. The left image is drawn into x 0..100 and the right
	    // one is stretched into x 102..252, both 50 high, so the right image is fitted to the left
	    // image's height.
	    try {  

            new File(dirPath).mkdirs();		           
            File f = new File(dirPath, fileName);
            f.createNewFile();
            
            //-- load left bitmap
            HttpURLConnection conn= (HttpURLConnection)new URL(imgUrlL).openConnection();
            conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS); 
            conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);             
            conn.connect();
            InputStream is = conn.getInputStream();    
            
            // This left bitmap is what the method returns, not the joined image. It is returned
            // even when the right download or the save fails afterwards.
            bm = BitmapFactory.decodeStream(is);
            // close the inputstream
            is.close();
            // get width of the input
            int leftWidth = bm.getWidth();
            int leftHeight = bm.getHeight();
            
            //-- load right bitmap
            HttpURLConnection conn2= (HttpURLConnection)new URL(imgUrlR).openConnection();
            conn2.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS); 
            conn2.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);             
            conn2.connect();
            InputStream is2 = conn2.getInputStream();          
            Bitmap bmInput2 = BitmapFactory.decodeStream(is2);            
            // close the inputstream
            is2.close();
            
            int gap = 2;
            Bitmap result = Bitmap.createBitmap(gap + (leftWidth + bmInput2.getWidth())/2, 
            		leftHeight/2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result); 
            
            // draw the first bitmap
            RectF Dst = new RectF();
            Dst.set(0,0,leftWidth/2, leftHeight/2);

            canvas.drawBitmap(bm,null,Dst,null);
            
            // draw the second bitmap
            Dst.set(gap + leftWidth/2,0,(gap + (leftWidth + bmInput2.getWidth())/2), leftHeight/2);
            canvas.drawBitmap(bmInput2,null,Dst, null);
            
            FileOutputStream fos = new FileOutputStream(f);	            
            //set png or jpg
	        if(fileName.endsWith(".jpg")){
	        	result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        }else{	
	        	result.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        }
	        // close the outputstream
            fos.close();  	            
             
	    }catch(Exception e) {   
	    	// ignore the error
	    }catch(OutOfMemoryError e){
	    	// ignore the error
	    }
	    return bm;		   
	}
		

	/**
	 * Returns null instead of throwing when the connection fails, so callers must be ready for a
	 * null stream. The second pair of timeout calls replaces the first, which leaves 50-second
	 * connect and read timeouts.
	 */
	private static InputStream getHTTPConnectionInputStream(String url) {
		InputStream is = null;
		try {			
			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
			conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS); 
            conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			
            conn.setRequestMethod("GET"); 
            conn.setConnectTimeout(50 * 1000); 
            conn.setReadTimeout(50 * 1000);
            conn.connect();
            is = conn.getInputStream();
		}catch (Exception e) {
			e.printStackTrace();
		}		
		
		return is;
	}
	
	
	
	/**
	 * Creates the directory and the file before connecting, then copies the response body in
	 * 1024-byte chunks until read reports end of stream. Errors are printed and swallowed, so the
	 * method gives no sign of failure to its caller.
	 */
	public static void DownloadFile(String url, 
			String fileName, 
			String dirPath) {   
	    try {
	    	// create the target file
            new File(dirPath).mkdirs();		           
            File f = new File(dirPath, fileName);
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            
	    	URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
			conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS); 
            conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			
            conn.setRequestMethod("GET"); 
            // Only the connect timeout is raised to 50 seconds here; the read timeout stays at the
            // global setting.
            conn.setConnectTimeout(50 * 1000); 
           
            conn.connect();
            
            InputStream is = null;
            byte[] buffer = new byte[1024];
            int ret = 0;
            is = conn.getInputStream();
                       
            while((ret = (is.read(buffer)))>0){
	          fos.write(buffer,0,ret);
	         }
	           
	        //close the output stream
            fos.close();            
	    }catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
