/*
 * Hosts the menu view, loading the stored volume into it at start and saving it when the view
 * asks. Back first closes the view's volume or help overlay, and only then falls through to the
 * activity's normal Back handling.
 */
package com.fenvonix.DingAD2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class Ding extends Activity{
	private MainView myView;		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, which is why the no-title request
        // precedes inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        myView = findViewById(R.id.myMain);
        GetPara();
        myView.myAct = this;
	}
	
	public void GetPara()
    {
    	SharedPreferences settings = getSharedPreferences("com.fenvonix.Ding", MODE_PRIVATE);
    	// Falls back to 3 when nothing is stored yet; DingGame reads this same key from the same
    	// preferences file.
    	myView.g_nVol = settings.getInt("g_nVol",3);
    }

    public void SavePara()
    {
    	SharedPreferences settings = getSharedPreferences("com.fenvonix.Ding", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("g_nVol",myView.g_nVol);
        editor.commit();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	
			// Returning true consumes Back, so an open overlay closes without the activity
			// finishing; closing the volume overlay this way does not call SavePara.
			if(myView.bSet)				//设置对话框
			{	myView.bSet = false;
				myView.invalidate();
				return true;
			}
			else if(myView.bHelp )		//帮助界面
			{
				myView.bHelp = false;
				myView.invalidate();
				return true;
			}
			else	
				return super.onKeyDown(keyCode, event);
		}
		else	
			return super.onKeyDown(keyCode, event);
	}
	
	
	
	@Override
    public void onDestroy()
    {
		super.onDestroy();
		System.gc();
    }
}
