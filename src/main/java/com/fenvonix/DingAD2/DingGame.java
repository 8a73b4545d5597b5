/*
 * Hosts the game view, adds a HiProxyLayout to the footer with this activity as its listener, and
 * loads and saves per-player data held by the view in the preferences file also used by Ding.
 * onCreate sets the view's back-reference before GetPara fills the view's fields, and onPause and
 * onDestroy hand off to the view's own pause and teardown calls.
 */
package com.fenvonix.DingAD2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obberix.HiProxyLayout;
import com.obberix.HiProxyListener;

public class DingGame extends Activity implements HiProxyListener {
	private GameView myView;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.game);       
        LinearLayout footer=findViewById(R.id.adLayout2);
        HiProxyLayout hiproxyLayout = new HiProxyLayout(this);
		hiproxyLayout.setHiProxyListener(this);
		footer.addView(hiproxyLayout);
		footer.invalidate();
		myView = findViewById(R.id.myGame);
		myView.myAct = this;
		GetPara();		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		myView.setFocusable(true);
	}
		
	@Override
	protected void onPause()
	{
		myView.GamePause();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	
			// Back is always consumed here, so it never closes the activity directly; it clears
			// the view's bSel2 or bHelp flag, or otherwise calls ExitDlgShow.
			if(myView.bSel2)			//局间选择对话框，取消过关浏览
				myView.bSel2 = false;
			else if(myView.bHelp)		//Help，取消帮助浏览
				myView.bHelp = false;
			else						//其他情形，显示退出对话框
				myView.ExitDlgShow();
			return true;
		}		
		else
		{
			return super.onKeyDown(keyCode, event);
		}	
	}
	
	
	@Override
    public void onDestroy()
    {
		super.onDestroy();
		myView.myDes();
		System.gc();
    }
	
	//读取玩家数据
    private void GetPara()
    {
    	int nTemp;
    	boolean bTemp;
    	String strTemp;
    	SharedPreferences settings = getSharedPreferences("com.fenvonix.Ding", MODE_PRIVATE);
    	nTemp = settings.getInt("g_nVol",3);
    	// The stored 0 to 10 step becomes a fraction: the default 3 gives fVol 0.3 and fVol2
    	// 0.075.
    	myView.fVol = nTemp/10.0f;
    	myView.fVol2 = myView.fVol/4.0f;
    	for(int i=0;i<7;i++)
    	{
    		strTemp = "mySelEn" + String.valueOf(i);
    		bTemp = settings.getBoolean(strTemp, false);
    		myView.mySelEn[i] = bTemp;
    	}
    	// Index 0 is forced on after loading, so the first of the seven entries is enabled even
    	// when nothing was ever saved.
    	myView.mySelEn[0] = true;
    }
	
    //保存玩家数据
    public void SavaPara()
    {
    	SharedPreferences settings = getSharedPreferences("com.fenvonix.Ding", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String strT;
        for(int i=0;i<7;i++)
        {
        	strT = "mySelEn" + String.valueOf(i);
        	editor.putBoolean(strT, myView.mySelEn[i]);
        }
        // Only the seven mySelEn flags are written here; the volume is saved by Ding.
        editor.commit();
    }

	@Override
	public void onFailedReceiveAd(String network) {
	}

	@Override
	public void onReceiveAd(String network) {
	}
	
}
