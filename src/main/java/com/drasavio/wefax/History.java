/*
 * Lists the JPEG images saved in the wefax folder of external storage and lets the user view,
 * share or delete each one. getList scans the folder into items, keeping names that end in .jpg
 * without that ending, and shows an error text instead of the list when none is found.
 * IconicAdapter builds each row from items with a formatted label, a scaled thumbnail and three
 * click handlers. The adapter wraps the array items held when it was made, so each time getList
 * replaces items a new adapter is built and bound.
 */
package com.drasavio.wefax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class History extends Activity {
	private static final String TAG = "MyActivity"; 
	/**
	 * Image names without the .jpg ending; getList replaces the whole array rather than changing
	 * it in place.
	 */
	String items[] = {}; 
	ArrayAdapter<String> adapter=null;
	ListView list;
	TextView error;
	boolean rxtx=true;
	
	@Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
        Context context = getApplicationContext();
  	  	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
  	  	
  	  	boolean notification = prefs.getBoolean("NOTIFICATION", true);
  	  	prefs.getBoolean("HEADER", true);
  	  	// The window feature is requested before setContentView, as the platform requires; the
  	  	// NOTIFICATION setting, true by default, also hides the status bar.
  	  	requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    if(notification){
  	  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  	    }
  	    
  	    setContentView(R.layout.history);
  	    list= (ListView)findViewById(R.id.list);
  	    error= (TextView)findViewById(R.id.textError);
  	    
  	    error.setVisibility(View.GONE);
  	    list.setVisibility(View.VISIBLE);
  	   
  	     getList();
    }
	
	@Override
    protected void onResume() 
    {
		super.onResume();	
        // A fresh adapter picks up whatever array items currently holds.
        adapter=new IconicAdapter();
     	list.setAdapter(adapter);    
        list.setClickable(false);
	}
	
    protected void onDestroy() {
    	super.onDestroy();
    	list.setAdapter(null);
    	adapter.notifyDataSetChanged();
    	System.gc();
      }
    
    /**
     * Only names ending exactly in lowercase .jpg count. tempitems is sized for every entry and
     * its first counter slots are copied out, so a folder holding a.jpg, b.txt and c.jpg gives
     * items {a, c}. If the folder is missing, listFiles gives null and items keeps its earlier
     * value.
     */
    private void  getList(){
    	File f = new File( Environment.getExternalStorageDirectory()  + "/wefax/");    	
    	File[] files = f.listFiles();
    	 int counter = 0;
    	 if(files!=null){
    		 String[] tempitems = new String[files.length];
    		 for (int i=0; i < files.length; i++)
    	     {
    			 String temp = files[i].toString();		 
    			 int pos = temp.lastIndexOf("/");
    			 temp = temp.substring(pos+1, temp.length());
    			
    			// Math.max keeps the substring start at 0 for names shorter than four characters,
    			// such as ab.
    			if(temp.substring(Math.max(0, temp.length()-4), temp.length()).compareTo(".jpg")==0){
    				tempitems[counter] = temp.substring(0, temp.length()-4);
    				counter ++;
    			}
    	      }
    		 items = new String[counter];    		 
    		 System.arraycopy(tempitems, 0, items, 0, counter); 
    	 } 
    	 if(items.length>0){
 	    	error.setVisibility(View.GONE);
 	    	list.setVisibility(View.VISIBLE);
 	    }else{
 	    	error.setVisibility(View.VISIBLE);
 	    	list.setVisibility(View.GONE);
 	    }  
    }
    
    class IconicAdapter extends ArrayAdapter<String> {
    	   IconicAdapter() {
  	     super(History.this, R.layout.row, items);
    	   }
    	 
    	   public View getView(final int position, View convertView, ViewGroup parent) 
    	   {
    		 View row = null;
    		 
    		 LayoutInflater inflater = getLayoutInflater();
    		 
    		 // A new row gets a ViewHolder stored as its tag; a recycled convertView already
    		 // carries one, so view lookups and button images are set once per row view.
    		 if(convertView == null) 
    		 {
                 row = inflater.inflate(R.layout.row, null);
                 
                 ViewHolder holder = new ViewHolder();
                 holder.text = (TextView) row.findViewById(R.id.label);
                 holder.icon = (ImageView) row.findViewById(R.id.icon);
                 
                 holder.share= (CustomButton)row.findViewById(R.id.button3);
                 holder.share.setImage(R.drawable.share);               
                 holder.delete= (CustomButton)row.findViewById(R.id.button2);
                 holder.delete.setImage(R.drawable.delete);

                 row.setTag(holder);
             }
             else
             {
                 row = convertView;
             }
    		 
    		 ViewHolder holder = (ViewHolder)row.getTag();
    		 
             // Positions past the end of items leave the row as it was, text, icon and listeners
             // included.
             if(position<items.length){
            	
   		    	 String path =Environment.getExternalStorageDirectory() + "/wefax/"+items[position]+".jpg"; 
   		    	 String date = items[position]; 
   		    	 // A name of at least 15 characters has its fields at fixed places; a shorter one is
   		    	 // shown as it is. "aa.bb.cccc.ddee" becomes "aa/bb/cccc   dd:ee", dropping the
   		    	 // characters at 2, 5 and 10.
   		    	 if(date.length()>=15)
   		    	 date=date.substring(0, 2)+"/"+date.substring(3, 5)+"/"+date.substring(6, 10)+"   "+date.substring(11, 13)+":"+date.substring(13, 15);
   		    	 
                 holder.text.setText(date);
                 
                 // set click listeners
                 // position is final so the listeners below can use it
                 holder.delete.setOnClickListener( 
                 	      new View.OnClickListener() 
                 	      {
                 	          // The handlers are set again on every getView, so a recycled row
                 	          // acts on the file at its current position. This one deletes that
                 	          // image, rescans the folder and binds a new adapter, since the old
                 	          // one still wraps the old array.
                 	          public void onClick(View v) 
                 	          {
                 	        	  // delete file
                 	        	  File path = new File(Environment.getExternalStorageDirectory() + "/wefax/"+items[position]+".jpg");                 	        	           	  
                 	        	  path.delete();
                 	        	  // and renew listview
                 	        	  getList();      
                 	              
                 	              adapter=new IconicAdapter();
                 	              list.setAdapter(adapter);  
                 	              
                 	              // The previous row is selected only when position is 2 or more
                 	              // and the rescanned list is not empty.
                 	              if((position-1)>0 && list.getCount()>0){
                 	            	  list.setSelection(position-1);
                 	              }
                 	          } 
                 	          
                 	      } 
                 	  ); 
                 
                 holder.icon.setOnClickListener( 
                 	      new View.OnClickListener() 
                 	      {
                 	          public void onClick(View v) 
                 	          {
                 	        	  Intent intent = new Intent();
	 			  				  intent.setAction(android.content.Intent.ACTION_VIEW);
	 			  				  intent.setDataAndType(Uri.parse("file://"+Environment.getExternalStorageDirectory() + "/wefax/"+items[position]+".jpg"), "image/*");
	 							  startActivity(intent);
                 	        } 
                 	      } 
                 	  );  
                 
                 holder.share.setOnClickListener( 
                 	      new View.OnClickListener() 
                 	      {
                 	          public void onClick(View v) 
                 	          {
                 	        	// create the send intent             
                 	           	    Intent shareIntent =   
                 	            	   new Intent(android.content.Intent.ACTION_SEND); 
                 	             
                 	         // set the type              
                 	            shareIntent.setType("image/jpeg"); 

                 	            // The image goes out as a stream extra of type image/jpeg, and the
                 	            // chooser asks which app receives it.
                 	            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/wefax/"+items[position]+".jpg")));
                 	              startActivity(Intent.createChooser(shareIntent,   
                 	    				  "Share Image")); 
                 	          } 
                 	      } 
                 	  );                 


                 
                 try{
                	    BitmapFactory.Options options = new BitmapFactory.Options();
                	    // An inSampleSize above 1 makes the decoder return a smaller image, which
                	    // keeps thumbnail decoding light.
                	    options.inSampleSize = 10;
                	    
                	    Bitmap b = BitmapFactory.decodeFile(path,options);
                	    // The thumbnail is a quarter of the parent width, with height from the
                	    // decoded aspect ratio: a parent 800 wide and a 300 by 200 image (ratio
                	    // 1.5) give 200 by 133. decodeFile returns null for an unreadable file, so
                	    // getWidth then throws and the catch shows the storage alert.
                	    float ratio = ((float)b.getWidth()/(float)b.getHeight());
                	    b=Bitmap.createScaledBitmap(b, (int)(parent.getWidth()*0.25F), (int)((parent.getWidth()*0.25F)/ratio), false);
                	    holder.icon.setImageBitmap(b);
                	 }catch(Exception e){
                	    alertbox("SD Card error","no access to SD Card possible. Do you have a USB cable connected. If yes please remove it"); 
                }
             }
    		return(row);
    	   }
    	 }
	
    /**
     * Holds a row's child views so getView reaches them through the row tag without searching the
     * layout again.
     */
    static class ViewHolder
    {
       TextView text;
       ImageView icon;
       CustomButton share;
       CustomButton delete;
    }
    
    /*
     * Display some text in an alert box.
     */
    protected void alertbox(String title, String mymessage) 
    {
    	// Shows a cancelable dialog whose only button, labeled with the platform cancel string,
    	// just closes it.
    	new AlertDialog.Builder(this)
    	.setMessage(mymessage)
    	.setTitle(title)
    	.setCancelable(true)    	
    	.setNeutralButton(android.R.string.cancel,
    	new DialogInterface.OnClickListener() 
    	{							
    		public void onClick(DialogInterface dialog, int whichButton){						
    			
    		}
    	})	
    	.show();
    	
    }
}
