/*
 * Draws the start menu and its two overlays, a volume setting and a help page of six characters,
 * and turns taps into state changes. Layout is authored in 480x320 coordinates and scaled in place
 * by LoadPic on the first onSizeChanged. A menu tap stores its choice in m_nSel and posts a 300 ms
 * delayed message whose handler, TimerProc, then opens an overlay or starts DingGame. The flags
 * bSet and bHelp select what onDraw paints and what touches mean, and Ding's Back handling also
 * clears them; the volume is persisted through myAct.SavePara.
 */
package com.fenvonix.DingAD2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MainView  extends View{
	
	private RefreshHandler myTimer = new RefreshHandler();	//定时器1消息处理
	
	private Paint myPaint = new Paint();			
	private int HSelIndex; 							//帮助界面的当前的索引号
	private String[] strName = new String[6];    	//帮助界面:人物姓名
	private String[] strArm = new String[6];    	//帮助界面:人物用武方式
	private String[] strHit = new String[6];        //帮助界面:人物受打率
	private String[] strSpeed = new String[6];      //帮助界面:人物移动速度
	private Rect[] rstHSel = new Rect[6];  			//帮助界面:六个人物的矩形区域
	
	//矩形区域
	private Rect rstStart = new Rect(186,251,296,311);
	/**
	 * Like rstStart, these rects are in 480x320 design coordinates until LoadPic scales them;
	 * rstBar's right edge is rewritten on every draw from the current volume.
	 */
	private Rect rstSet = new Rect(36,251,146,311);
	private Rect rstHelp = new Rect(336,251,446,311);
	private Rect rstOK = new Rect(194,195,284,228);
	private Rect rstSub = new Rect(132,137,187,184);
	private Rect rstAdd = new Rect(293,137,348,184);
	private Rect rstBar = new Rect(190,155,290,165);
	private Rect rstRe = new Rect(182,254,267,309);
	
	/**
	 * Volume step kept between 0 and 10 by the touch handler; Ding loads and stores it.
	 */
	public int g_nVol;		//音量大小
	
	private int nVolx,nVoly;
	private int nTxtx,nTxty,nTxtH,nVolWidth,nVolHeight;
	/**
	 * Pending menu choice: 0 volume, 1 start, 2 help, -1 none after TimerProc has handled it. It
	 * starts at 0 by default, but TimerProc runs only after a tap posts a message.
	 */
	private int m_nSel;		//当前选择项目
	
	private Bitmap bitBack;	//背景图
	private Bitmap bitVol;	//音量设置背景
	private Bitmap bitHelp; //帮助背景
	private Bitmap bitBar;	//前景音量进度条
	private Bitmap bitPT;   //指向图标
	
	private int m_nScreenWidth;
	private int m_nScreenHeight;;
	
	public Ding myAct;
	/**
	 * Guards LoadPic so the in-place scaling runs once; a second run would scale coordinates that
	 * are already scaled.
	 */
	public boolean bLoad = true;
	public boolean bHelp = false;	//是否处于帮助浏览状态
	public boolean bSet = false;	//是否处于音量设置状态	
	
	//响应定时器消息
	class RefreshHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
	    {
			TimerProc(msg.what);
	    }
		
		public void sleep(int delayMillis,int nWhat)
		{
			// Clears any pending message with code 0 before posting, so repeated taps within the
			// delay replace the earlier one instead of queueing; every caller here posts code 0.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(nWhat), delayMillis);
		}		
	};
	
	//构造函数
	public MainView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		
		strName[0] = "丁老爷子";
		strName[1] = "丁老爸";
		strName[2] = "丁老妈";
		strName[3] = "丁自酷";
		strName[4] = "丁小小";
		strName[5] = "丁小妹";
		strArm[0] = "单人";
		strArm[1] = "一小片";
		strArm[2] = "单人";
		strArm[3] = "一小片";
		strArm[4] = "单人";
		strArm[5] = "一小片";
		strHit[0] = "高伤害";
		strHit[1] = "低伤害";
		strHit[2] = "低伤害";
		strHit[3] = "高伤害";
		strHit[4] = "低伤害";
		strHit[5] = "低伤害";
		strSpeed[0] = "速度慢";
		strSpeed[1] = "速度慢";
		strSpeed[2] = "速度慢";
		strSpeed[3] = "速度慢";
		strSpeed[4] = "速度快";
		strSpeed[5] = "速度慢";
		
		rstHSel[0] = new Rect(184,54,249,144);
		rstHSel[1] = new Rect(276,54,341,144);
		rstHSel[2] = new Rect(362,54,427,144);
		rstHSel[3] = new Rect(190,158,255,248);
		rstHSel[4] = new Rect(275,158,340,248);
		rstHSel[5] = new Rect(362,158,427,248);
	}
	
	//响应定时器消息
	private void TimerProc(int nFlag)
	{
		// The action is chosen from m_nSel at the moment the message arrives, not from nFlag, so a
		// later tap before the delay ends decides the outcome.
		if(m_nSel == 0)		//当前选择项目：进入音量设置状态	
		{
			bSet = true;
			m_nSel = -1;
			this.invalidate();
		}
		else if(m_nSel == 1)//当前选择项目：开始游戏
		{
			Intent my = new Intent();
			my.setClassName("com.fenvonix.DingAD2", "com.fenvonix.DingAD2.DingGame");
			myAct.startActivity(my);
			// No invalidate follows, so the loading text stays drawn until the next redraw.
			m_nSel = -1;
		}
		else if(m_nSel == 2)	//当前选择项目：进入帮助浏览状态
		{
			bHelp = true;
			HSelIndex = 0;
			m_nSel = -1;
			this.invalidate();
		}
	}
	
	//载入一些图片、设置一些数据
	private void LoadPic()
    {
    	Drawable dra;						//镜像
        Resources r = getContext().getResources();		
    	
        nTxtH = m_nScreenHeight * 16/320;        
        
        myPaint.setAntiAlias(true);
        myPaint.setTextSize(nTxtH);
        
        nVolx = m_nScreenWidth * 120/480;
        nVoly = m_nScreenHeight * 80/320;
        
        nTxtx = m_nScreenWidth * 52/480;
        nTxty = m_nScreenHeight * 110/320;
        
        // Multiplying before dividing keeps integer precision: on an 800x480 view, rstStart.left
        // 186 becomes 310 and top 251 becomes 376.
        rstStart.left = rstStart.left * m_nScreenWidth/480;
        rstStart.right = rstStart.right * m_nScreenWidth/480;
        rstStart.top = rstStart.top * m_nScreenHeight/320;
        rstStart.bottom = rstStart.bottom * m_nScreenHeight/320;
        
        rstSet.left = rstSet.left * m_nScreenWidth/480;
        rstSet.right = rstSet.right * m_nScreenWidth/480;
        rstSet.top = rstSet.top * m_nScreenHeight/320;
        rstSet.bottom = rstSet.bottom * m_nScreenHeight/320;
        
        rstHelp.left = rstHelp.left * m_nScreenWidth/480;
        rstHelp.right = rstHelp.right * m_nScreenWidth/480;
        rstHelp.top = rstHelp.top * m_nScreenHeight/320;
        rstHelp.bottom = rstHelp.bottom * m_nScreenHeight/320;
        
        rstOK.left = rstOK.left * m_nScreenWidth/480;
        rstOK.right = rstOK.right * m_nScreenWidth/480;
        rstOK.top = rstOK.top * m_nScreenHeight/320;
        rstOK.bottom = rstOK.bottom * m_nScreenHeight/320;
        
        rstSub.left = rstSub.left * m_nScreenWidth/480;
        rstSub.right = rstSub.right * m_nScreenWidth/480;
        rstSub.top = rstSub.top * m_nScreenHeight/320;
        rstSub.bottom = rstSub.bottom * m_nScreenHeight/320;
        
        rstAdd.left = rstAdd.left * m_nScreenWidth/480;
        rstAdd.right = rstAdd.right * m_nScreenWidth/480;
        rstAdd.top = rstAdd.top * m_nScreenHeight/320;
        rstAdd.bottom = rstAdd.bottom * m_nScreenHeight/320;
        
        // right is left unscaled because onDraw overwrites it with left plus the filled bar width.
        rstBar.left = rstBar.left * m_nScreenWidth/480;
        rstBar.top = rstBar.top * m_nScreenHeight/320;
        rstBar.bottom = rstBar.bottom * m_nScreenHeight/320;
        
        rstRe.left = rstRe.left * m_nScreenWidth/480;
        rstRe.right = rstRe.right * m_nScreenWidth/480;
        rstRe.top = rstRe.top * m_nScreenHeight/320;
        rstRe.bottom = rstRe.bottom * m_nScreenHeight/320;
        
        for(int i=0;i<6;i++)
        {
        	rstHSel[i].left = rstHSel[i].left * m_nScreenWidth/480;
        	rstHSel[i].right = rstHSel[i].right * m_nScreenWidth/480;
        	rstHSel[i].top = rstHSel[i].top * m_nScreenHeight/320;
        	rstHSel[i].bottom = rstHSel[i].bottom * m_nScreenHeight/320;
        }
        
        // Each image is rendered once at its final size so onDraw blits without scaling; the
        // background is opaque RGB_565, while the overlays and icon use ARGB_4444, which has an
        // alpha channel.
        bitBack = Bitmap.createBitmap(m_nScreenWidth,m_nScreenHeight,Bitmap.Config.RGB_565);
        Canvas can = new Canvas(bitBack);        
        dra = r.getDrawable(R.drawable.main);
        dra.setBounds(0,0, m_nScreenWidth,m_nScreenHeight);
        dra.draw(can);
        
        bitHelp = Bitmap.createBitmap(m_nScreenWidth,m_nScreenHeight,Bitmap.Config.ARGB_4444);
        Canvas can33 = new Canvas(bitHelp);        
        dra = r.getDrawable(R.drawable.help);
        dra.setBounds(0,0, m_nScreenWidth,m_nScreenHeight);
        dra.draw(can33);
        
        int nW = m_nScreenWidth * 240/480;
        int nH = m_nScreenHeight * 160/320;
        bitVol = Bitmap.createBitmap(nW,nH,Bitmap.Config.ARGB_4444);
        Canvas can1 = new Canvas(bitVol);        
        dra = r.getDrawable(R.drawable.end);
        dra.setBounds(0,0, nW,nH);
        dra.draw(can1);
        
        nVolWidth = m_nScreenWidth * 100/480;
    	nVolHeight = m_nScreenHeight * 10/320;
    	nW = nVolWidth;
    	nH = nVolHeight;
        bitBar = Bitmap.createBitmap(nW,nH,Bitmap.Config.ARGB_4444);
        Canvas can2 = new Canvas(bitBar);        
        dra = r.getDrawable(R.drawable.hp1);
        dra.setBounds(0,0, nW,nH);
        dra.draw(can2);
        
        nW = m_nScreenWidth * 28/480;
        nH = m_nScreenHeight * 25/320;
        bitPT = Bitmap.createBitmap(nW,nH,Bitmap.Config.ARGB_4444);
        Canvas can12 = new Canvas(bitPT);        
        dra = r.getDrawable(R.drawable.mypt);
        dra.setBounds(0,0, nW,nH);
        dra.draw(can12);
        
    }
	
	//响应触摸事件：
	//音量设置状态：
	//帮助浏览状态
	//主界面状态：
	public boolean onTouchEvent(MotionEvent event)
	{
		int xx,yy,nCode;
		nCode = event.getAction();
    	// Only the press is handled; returning true for every action keeps the view receiving the
    	// rest of the gesture.
    	if(nCode == MotionEvent.ACTION_DOWN)
    	{
    		xx = (int)event.getX();
    		yy = (int)event.getY();
    		
    		if(bHelp)							//帮助浏览状态：
    		{		
    			// Closing help does not return, so the character loop still runs against the same
    			// point.
    			if(rstRe.contains(xx,yy))	//返回到主界面
    			{
    				bHelp = false;
    				this.invalidate();
    			}
    			for(int i=0;i<6;i++)
    			{
    				if(rstHSel[i].contains(xx, yy))	//选择某人查看其属性
    				{
    					HSelIndex = i;
    					this.invalidate();
    					return true;
    				}
    			}
    		}
    		else if(bSet)						//音量设置状态：
    		{		
    			if(rstOK.contains(xx,yy))	//返回主界面
    			{
    				// Only OK persists the volume; plus and minus change g_nVol in memory and
    				// clamp it to 0..10.
    				myAct.SavePara();
    				bSet = false;
    				this.invalidate();
    			}
    			else if(rstSub.contains(xx, yy))//音量自减
    			{
    				g_nVol--;
    				if(g_nVol < 0)
    					g_nVol = 0;
    				this.invalidate();
    			}
    			else if(rstAdd.contains(xx, yy))//音量自增
    			{
    				g_nVol++;
    				if(g_nVol > 10)
    					g_nVol = 10;
    				this.invalidate();
    			}
    		}
    		else
    		{
    			if(rstStart.contains(xx, yy))//开始游戏
    			{
    				m_nSel = 1;
    				// Start alone redraws at once, so the loading text shows during the 300 ms
    				// wait; settings and help appear when TimerProc fires.
    				this.invalidate();
    				myTimer.sleep(300, 0);
    			}
    			else if(rstSet.contains(xx, yy))//进入音量设置状态
    			{
    				m_nSel = 0;
    				myTimer.sleep(300, 0);
    			}
    			else if(rstHelp.contains(xx, yy))	//进入帮助浏览状态
    			{
    				m_nSel = 2;
    				myTimer.sleep(300, 0);
    			}
    		}
    	}    	
		return true;
	}
	
	//绘图刷新函数：
	//正在装入
	//设置音量对话框
	//帮助界面
	//主界面
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawBitmap(bitBack, 0, 0, null);			//绘制主界面背景
		// The loading notice is drawn only for m_nSel 1, on top of the background and beneath any
		// overlay.
		if(m_nSel != 0)	//不处于音量设置状态
		{	
			if(m_nSel == 1)
			{
				myPaint.setARGB(255,0,0,255);		//设置画笔蓝色
				canvas.drawText("正在装入,请稍候...", 0, m_nScreenHeight * 20/320, myPaint); 
			}
		}
		if(bSet)
		{
			canvas.drawARGB(192, 0, 0, 0);			//半透明遮盖
			canvas.drawBitmap(bitVol, nVolx, nVoly, null);
			Rect rstSrc = new Rect();
			// The bar is cropped, not stretched: with nVolWidth 100 and g_nVol 3, both the source
			// width and the rstBar width are 30 px; at volume 0 both rects are empty and nothing
			// shows.
			int nW = nVolWidth * g_nVol/10;
			rstSrc.top = 0;
			rstSrc.bottom = nVolHeight;
			rstSrc.left = 0;
			rstSrc.right = nW;
			rstBar.right = rstBar.left + nW;
			canvas.drawBitmap(bitBar, rstSrc, rstBar,null);
		}
		if(bHelp)
		{
			canvas.drawARGB(192, 0, 0, 0);
			canvas.drawBitmap(bitHelp, 0, 0, null);
			//在当前选中人物处绘制指向图标
			canvas.drawBitmap(bitPT, rstHSel[HSelIndex].left, rstHSel[HSelIndex].top, null);
			// Attribute lines start at the scaled text origin; each following line moves down by
			// the text height plus 12 px after the name and plus 6 px after the others.
			int nx = nTxtx;
			int ny = nTxty;
			myPaint.setARGB(255, 0, 0, 0);
			canvas.drawText("<" + strName[HSelIndex] + ">", nx, ny, myPaint);
			ny = ny + nTxtH + 12;
			canvas.drawText(strArm[HSelIndex], nx, ny, myPaint);
			ny = ny + nTxtH + 6;
			canvas.drawText(strHit[HSelIndex], nx, ny, myPaint); 
			ny = ny + nTxtH + 6;
			canvas.drawText(strSpeed[HSelIndex], nx, ny, myPaint);
		}
		
	}
	
	//视图组件大小改变 ---或窗口大小改变
	public void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Later size changes leave bitmaps and rects at the first size, since bLoad stays false.
		if(bLoad)
		{
			m_nScreenWidth = w;				//屏幕的宽度
	        m_nScreenHeight = h;			//屏幕的高度
	        LoadPic();						//载入图片、设置数据
	        bLoad = false;
		}
	}
}
