/*
 * Runs a side-view defence game on a SurfaceView: enemies walk in from the right edge toward a
 * house on the left, and up to four hired helpers fire projectiles at the nearest one. Game rules
 * run in TimerProc about every 50 ms on the handler's thread, while a separate draw thread calls
 * DrawFace and then RunCall about every 50 ms. Both threads share the object pools (towers,
 * enemies, projectiles, enemy bullets, fire effects, floating numbers, upgrade puffs) and the
 * state flags. onSizeChanged must run first: it scales every layout value from a 480x320 design
 * and pre-renders the bitmaps. NewGame then starts the handler's tick chain, which stops itself
 * once the game is lost or the stage is won.
 */
package com.fenvonix.DingAD2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	private MediaPlayer myPlayer;
	public float fVol;
	public float fVol2;
	private SoundPool mySound; 
	private int sndHit0,sndHit1;
	private int sndHit2,sndHit3,sndHit4,sndHit5;
	private long lastTime;
	public boolean bSel2; 
	/**
	 * Unlock flag for each of the seven stage buttons. Only unlocked stages react to touches or
	 * draw the open lock.
	 */
	public boolean[] mySelEn = new boolean[7];
	private int GameEndSco;
	private boolean bSel;
	public boolean bHelp;
	/**
	 * Projectile bitmap per helper type. Type 0 is drawn as a line instead, so its entry is never
	 * blitted.
	 */
	private static final int[] MDPIC = {R.drawable.md1,R.drawable.md1,
		R.drawable.md2,R.drawable.md3,R.drawable.md4,R.drawable.md5}; 
	/**
	 * Damage dealt per shot, indexed [helper type][level 0..3], where the level comes from myDJ.
	 */
	private static final int[][] myHit = {{22,44,66,88},{2,4,6,8},
		{10,20,30,40},{25,50,75,100},
		{4,8,12,16},{10,20,30,40}};
	/**
	 * Shot interval per [helper type][level]. TimerProc multiplies it by 20 to get the number of
	 * ticks, so 2 gives a shot after 41 ticks.
	 */
	private static final float[][] mySpeed = {{2,2,2,2},{3,2.9f,2.8f,2.7f},
		{0.9f,0.9f,0.9f,0.9f},{3,3,3,3},
		{0.4f,0.4f,0.4f,0.4f},{3,2.9f,2.8f,2.7f}};
	/**
	 * Cost of each level. Index 0 is the hire price and indexes 1..3 are the upgrade prices.
	 */
	private static final int[] mySJMoney = {100,200,350,400};
	private static final int BZMax = 10;
	private static final int DRZDMax = 30;
	private static final int MDMax = 30;
	private static final int DRMax = 30;
	private static final int WZMax = 30;
	/**
	 * Damage each enemy type does to the house on each attack.
	 */
	private static final int[] myDRHit = {1,2,3,5,8};
	/**
	 * Lower bound that each spawn interval in myMakeEnd shrinks toward.
	 */
	private static final int[] myMakeMin = {30,40,50,60,70};
	private int Killx,Killy;
	private int JZW,JZH;
	private int ngW,ngH;
	private int BZW,BZH;
	private int FengW,FengH;
	private int HouseW,HouseH;
	private int ViW,ViH;
	private int GoW,GoH;
	private int PaoW,PaoH;
	private int MaxDRi,GameStage,curMaxDRi;
	private int TotalMoney;
	private int MDcheckDis;
	private int Hpx,Hpy,Fengy2;
	private int Kuangx,Kuangy;
	private int Monx,Mony;
	private int DRMakey,DRMakeh,Fengx2;
	/**
	 * DRendY1 and DRendY2 bound the rows enemies stop on, in hundredths of a pixel like enemy
	 * coordinates, and are scaled by screen height in LoadPic.
	 */
	private int DRendXAdd,DRendY1 = 19600,DRendY2 = 25600;
	/**
	 * Enemy movement per step in hundredths of a pixel. On a 480-wide screen, type 0 moves 2.5 px
	 * right-to-left per movement step.
	 */
	private int DRMoveDisx[] = {250,300,200,150,100};
	private int DRMoveDisy[] = {125,150,100,80,70};
	private int DR4Addx,DR4Addy,DR4HitW,DR4HitH;
	private int DRZDendX = 78,DRZDMoveDisx,DRZDMoveDisy,nJZMax;
	private int GameDRNum,MDaddDis;
	private int HouseDesy,WZdis,HouseHitCnt,HouseWhiteCnt;
	private int DRMoveCnt,DRZDCnt;
	private int MaxMDhitX = 450,MDMaxNum,MDCnt,MDdis;
	/**
	 * Range per helper type in pixels: a helper only counts down to a shot while the leading enemy
	 * is at or left of this x.
	 */
	private int MDhitX[] = {320,240,320,280,450,400};
	/**
	 * Column each enemy type stops at, in hundredths of a pixel, before the row slant from
	 * DRendXAdd is applied.
	 */
	private int DRendX[] = {10600,11200,11500,10400,17600}; 
	private int ngx = 52,ngy[] = {29,83,126,184};
	private int JZcx = 70,JZcy[] = {42,93,136,194};
	private int txtMx,txtMy;
	private int BZMaxNum;
	public boolean bGamePause;
	private int txtScoy,txtH,txtX,txtY;
	private int m_nScreenWidth,m_nScreenHeight;
	private Bitmap bitCZ,bitSJ,bitKuang;
	private Bitmap bitZD0,bitFeng,bitHouse,bitHouse2,bitVi,bitGo;
	private Bitmap bitMD[] = new Bitmap[6]; 
	private int MDH[] = {45,45,25,37,10,20};
	private int MDW[] = {28,28,23,33,10,20};
	private int Fengx,Fengy;
	private Bitmap bitSel,bitUnlock,bitLock;
	private Bitmap bitBack,bitDing,bitPT;
	private Bitmap bitDR[] = new Bitmap[5];
	private int DRW[] = new int[5];
	private int DRH[] = new int[5];
	private Bitmap bitDR4no,bitDR4Hit;
	private Bitmap bitNG,bitBZ;
	private Bitmap bitDingsel;
	private Bitmap bitJZ,bitPao,bitKill;
	private Rect rstExit = new Rect(335, 253, 445, 308);
	private Rect rstDing = new Rect(303, 259, 423, 319);
	private Rect rstRe = new Rect(182, 254, 267, 309);
	private Rect rstCZ = new Rect(68,257,144,301);
	private Rect rstReplay = new Rect(389, 114, 479, 162);
	private Rect rstCon = new Rect(399, 170, 479, 220);
	private Rect rstKillSel1 = new Rect(130,151,240,211);
	private Rect rstKillSel2 = new Rect(242,151,352,211);
	/**
	 * Stage buttons. The seventh is wider and sits on its own row.
	 */
	private Rect[] rstSel = new Rect[7];
	private Rect[] rstHSel = new Rect[6];
	private int HSelIndex;
	/**
	 * Fixed-size object pools. Every Add method takes the first slot with bUse false, and the
	 * matching *MaxNum field is a high-water mark that loops use as their bound.
	 */
	private JZ[] myWZ = new JZ[WZMax];
	private JZ[] myBZ = new JZ[BZMax];
	private ZD[] myDRZD = new ZD[DRZDMax];
	private ZD[] myPao = new ZD[6];
	/**
	 * Per-enemy-type spawn counters and thresholds. NewGame sets the thresholds, and TimerProc
	 * lowers them after each spawn.
	 */
	private int[] myMakeTimer = new int[5];
	private int[] myMakeEnd = new int[5];
	private DR[] myDR = new DR[DRMax];
	private JZ[] myJZ = new JZ[4];
	private MD[] myMD = new MD[MDMax];
	private int Lockx[] = {307,408,307,408,307,408,408};
	private int Locky[] = {39,39,90,90,141,141,195};
	private int myLockx[] = new int[7];
	private int myLocky[] = new int[7];
	private Thread DraThread;
	/**
	 * Level per helper type, 0..3, with -1 meaning not hired yet.
	 */
	private int myDJ[] = new int[6];
	private int FengNum;
	/**
	 * 1 while playing, 2 after the house is destroyed, 3 after a stage is cleared. TimerProc only
	 * runs game logic in state 1.
	 */
	private int GameFlag;
	private int DRZDMaxNum,DRMaxNum;
	private int JZHitDis = 20,WZMaxNum;
	private int GameSco;
	private int myHP,myMoney;
	private boolean bHouseHit;
	private boolean bHouseWhite;
	private boolean m_bRun;
	public DingGame myAct;
	/**
	 * Enemy slot indexes sorted by row by mySortDRZ, so DrawFace paints enemies nearer the bottom
	 * later and on top.
	 */
	private int[] myDRZ = new int[DRMax];
	/**
	 * Stays true until the first onSizeChanged has built the bitmaps, so the draw thread does not
	 * touch them before they exist.
	 */
	private boolean m_bLoading = true;
	private AlertDialog ExitDlg;
	private boolean bDlgShow;
	private boolean bKill;
	private Paint myPaint = new Paint();
	private Paint txtPaint = new Paint();
	public GameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int i;
		// All pool entries are allocated once here and only flagged in and out of use afterwards,
		// so no objects are created during play.
		for(i=0;i<6;i++)
		{			
			myPao[i] = new ZD();
		}
		for(i=0;i<WZMax;i++)
		{
			myWZ[i] = new JZ();
			myWZ[i].bUse = false;
		}
		for(i=0;i<DRMax;i++)
		{
			myDR[i] = new DR();
			myDR[i].bUse = false;
		}
		for(i=0;i<DRZDMax;i++)
		{
			myDRZD[i] = new ZD();
			myDRZD[i].bUse = false;
		}
		for(i=0;i<4;i++)
		{
			myJZ[i] = new JZ();
			myJZ[i].bUse = false;
		}
		for(i=0;i<MDMax;i++)
		{
			myMD[i] = new MD();
			myMD[i].bUse = false;
		}
		for(i=0;i<BZMax;i++)
		{
			myBZ[i] = new JZ();
			myBZ[i].bUse = false;
		}

		// Touch areas for the six helper portraits on the help panel, in 480x320 design
		// coordinates. LoadPic rescales them in place.
		rstHSel[0] = new Rect(184, 54, 249, 144);
		rstHSel[1] = new Rect(276, 54, 341, 144);
		rstHSel[2] = new Rect(362, 54, 427, 144);
		rstHSel[3] = new Rect(190, 158, 255, 248);
		rstHSel[4] = new Rect(275, 158, 340, 248);
		rstHSel[5] = new Rect(362, 158, 427, 248);
		HSelIndex = 0;
		for(i=0;i<7;i++)
			mySelEn[i] = false;
		
		rstSel[0] = new Rect(273, 44, 353, 84);
		rstSel[1] = new Rect(368, 44, 448, 84);
		rstSel[2] = new Rect(273, 96, 353, 136);
		rstSel[3] = new Rect(368, 96, 448, 136);
		rstSel[4] = new Rect(273, 145, 353, 185);
		rstSel[5] = new Rect(368, 145, 448, 185);
		rstSel[6] = new Rect(272,196,452,244);
		
		// Registers this view for surface callbacks, which start and stop the draw thread.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);

        // 1、使用Builder类来帮助我们创建AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Confirming the dialog finishes the activity. Cancelling clears bDlgShow so TimerProc
		// resumes, and restarts the music only if the game is not also paused.
		builder.setMessage("你真的要退出吗?")
			.setCancelable(false)
			.setPositiveButton("退出", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					myExit();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
					bDlgShow = false;
					if(!bGamePause)
					{
						if(myPlayer != null) 
							myPlayer.start();
					}
				}
			});
		// 2、通过builder 创建一个对话框
		ExitDlg = builder.create();
	}

	/**
	 * Shared record for helpers, floating numbers and fire effects. For helpers, nOrder is the
	 * attack frame (-1 when idle) and nTimer counts ticks toward the next shot. For floating
	 * numbers, nOrder holds the value shown. For fire, nOrder is the animation frame.
	 */
	class JZ
	{
		int cx;
		int cy;
		int nFlag;
		int nTimer;
		boolean bHit;
		int nOrder;
		boolean bUse;
	}
	
	/**
	 * Used for enemy bullets and for upgrade puffs. For puffs, nFlag counts drawn frames.
	 */
	class ZD
	{
		int cx;
		int cy;
		int nFlag;
		int nHit;
		boolean bUse;
	}

	/**
	 * A helper's projectile in pixels. dx and dy are the per-step move that AddMD computes, and
	 * nFlag is the helper type that fired it.
	 */
	class MD
	{
		int cx;
		int cy;
		int dstx;
		int dsty;
		int dx;
		int dy;
		int nFlag;
		boolean bUse;
	}
	
	/**
	 * Enemy with cx, cy, dstx and dsty in hundredths of a pixel. nOrder and nOrder2 drive the walk
	 * animation, nHitOrder is the attack animation frame (-1 when off), bHit marks arrival at the
	 * house, and nTimer counts ticks between attacks.
	 */
	class DR
	{
		int cx;
		int cy;
		int dstx;
		int dsty;
		int nFlag;
		int nOrder;
		int nOrder2;
		int nHP;
		int nTimer;
		int nHitOrder;
		boolean bUse;
		boolean bHit;
	}
	
	/**
	 * Handler bound to the thread that constructed the view. Every message it gets runs one game
	 * tick.
	 */
	class RefreshHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			TimerProc(msg.what);
		}

		public void sleep(int delayMillis,int nWhat)
		{
			// Every post uses what 0, so removing pending 0 messages before posting keeps a single
			// tick chain alive even when NewGame posts while a tick is already queued.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(nWhat), delayMillis);
		}
	};
	
	private RefreshHandler myTimer = new RefreshHandler();
	
	private void TimerProc(int nFlag)
	{
		// Outside play the chain is not re-posted, so ticks stop until NewGame posts again.
		if(GameFlag != 1)
			return;

		if(bGamePause)
		{
			// While paused or while the exit dialog is up, the tick only re-polls (every second or
			// every 50 ms) and nothing moves.
			myTimer.sleep(1000, 0);
			return;
		}
		if(bDlgShow)
		{
			myTimer.sleep(50,0);
			return;
		}
		int i,j,k,nTemp;
		if(bHouseHit)
		{
			// HouseWhiteCnt times the current phase of the flash: more than 20 plain ticks turn
			// the white overlay on, and more than 2 white ticks turn it off. HouseHitCnt ends the
			// whole effect 31 ticks after the last hit.
			HouseWhiteCnt++;
			if(bHouseWhite)
			{
				if(HouseWhiteCnt > 2)
				{
					bHouseWhite = false;
					HouseWhiteCnt = 0;
				}
			}
			else
			{
				if(HouseWhiteCnt > 20)
				{
					bHouseWhite = true;
					HouseWhiteCnt = 0;
				}
			}
			HouseHitCnt++;
			if(HouseHitCnt > 30)
			{
				HouseHitCnt = 0;
				bHouseHit = false;
				bHouseWhite = false;
			}
		}
		for(i=0;i<WZMaxNum;i++)
		{
			if(myWZ[i].bUse)
			{
				// Floating numbers rise WZdis pixels per tick and disappear after 31 ticks.
				myWZ[i].cy -= WZdis;
				myWZ[i].nTimer++;
				if(myWZ[i].nTimer > 30)
					SubWZ(i);
			}
		}

		// Enemy bullets, projectiles and enemies each move only on every second tick, because
		// their counters reset once they pass 1.
		DRZDCnt++;
		if(DRZDCnt > 1)
		{
			DRZDCnt = 0;
			for(i=0;i<DRZDMaxNum;i++)
			{
				if(myDRZD[i].bUse)
				{
					myDRZD[i].cx -= DRZDMoveDisx;
					myDRZD[i].cy -= DRZDMoveDisy;
					if(myDRZD[i].cx < DRZDendX)
						SubZD(i);
				}
			}
		}

		MDCnt++;
		int hitcc,nx,ny;
		if(MDCnt > 1)
		{
			MDCnt = 0;
			for(i=0;i<MDMaxNum;i++)
			{
				if(myMD[i].bUse)
				{
					// A projectile advances towards its target on each axis (rightwards, and up or
					// down), and it is clamped so it lands exactly on the target. It counts as
					// arrived when either coordinate matches.
					if(myMD[i].cx < myMD[i].dstx)
					{
						myMD[i].cx += myMD[i].dx;
						if(myMD[i].cx > myMD[i].dstx)
							myMD[i].cx = myMD[i].dstx;
					}
					if(myMD[i].cy < myMD[i].dsty)
					{
						myMD[i].cy += myMD[i].dy;
						if(myMD[i].cy > myMD[i].dsty)
							myMD[i].cy = myMD[i].dsty;
					}
					else if(myMD[i].cy > myMD[i].dsty)
					{
						myMD[i].cy += myMD[i].dy;
						if(myMD[i].cy < myMD[i].dsty)
							myMD[i].cy = myMD[i].dsty;
					}
					if(myMD[i].cx == myMD[i].dstx || myMD[i].cy == myMD[i].dsty)
					{
						// Hit area is a square of side 2*MDcheckDis centred on the target point,
						// tested against each enemy's foot point in pixels (hundredths divided by
						// 100).
						rstTemp.left = myMD[i].dstx - MDcheckDis;
						rstTemp.right = rstTemp.left + MDcheckDis*2;
						rstTemp.bottom = myMD[i].dsty + MDcheckDis;
						rstTemp.top = rstTemp.bottom - MDcheckDis*2;
						hitcc = 0;
						for(j=0;j<DRMaxNum;j++)
						{
							if(myDR[j].bUse && rstTemp.contains(myDR[j].cx/100,myDR[j].cy/100))
							{
								// Each enemy in the area loses myHit[type][level] HP, and the
								// damage is also added to the score. A kill pays nFlag*10+10
								// money, so a type 2 enemy gives 30. Types 0, 2 and 4 stop after
								// one enemy, types 3 and 5 after two, and type 1 hits every enemy
								// in the square.
								ny = myMD[i].nFlag;
								nx = myHit[ny][myDJ[ny]];
								AddWZ(0,myMD[i].dstx,myMD[i].dsty,nx);
								myDR[j].nHP -= nx; 
								if(myDR[j].nHP < 1)
								{
									SubDR(j);
									AddWZ(1,myMD[i].dstx,myMD[i].dsty - 20,myDR[j].nFlag*10+10);
								}
								hitcc++;
								if(ny == 0 || ny == 2 || ny == 4)
									break;
								if((ny == 3 || ny == 5) && hitcc>1)
									break;
							}
						}
						// SubMD only clears bUse, so nFlag is still valid on the next line. A type
						// 1 projectile leaves a fire effect at its target.
						SubMD(i);
						if(myMD[i].nFlag == 1)
							AddBZ(1,myMD[i].dstx,myMD[i].dsty);
					}
				}
			}
		}

		for(i=0;i<BZMaxNum;i++)
		{
			if(myBZ[i].bUse)
			{
				if(myBZ[i].nFlag == 1)
				{
					// Fire deals type 1 damage when nTimer is 0, 9, 18, 27, 36 and 45, so six
					// times before it expires once nTimer passes 50.
					if(myBZ[i].nTimer % 9 == 0)
					{
						rstTemp.left = myBZ[i].cx - MDcheckDis;
						rstTemp.right = rstTemp.left + MDcheckDis*2;
						rstTemp.bottom = myBZ[i].cy + MDcheckDis;
						rstTemp.top = rstTemp.bottom - MDcheckDis*2;
						for(j=0;j<DRMaxNum;j++)
						{
							if(myDR[j].bUse && rstTemp.contains(myDR[j].cx/100,myDR[j].cy/100))
							{
								nx = myHit[1][myDJ[1]];
								AddWZ(0,myBZ[i].cx,myBZ[i].cy,nx);
								myDR[j].nHP -= nx; 
								if(myDR[j].nHP < 1)
								{
									SubDR(j);
									AddWZ(1,myBZ[i].cx,myBZ[i].cy - 20,myDR[j].nFlag*10+10);
								}
							}
						}
					}
				}
				myBZ[i].nTimer++;
				if(myBZ[i].nTimer > 50)
					SubBZ(i);
			}
		}

		int nIndex;
		DRMoveCnt++;
		if(DRMoveCnt > 1)
		{
			DRMoveCnt = 0;
			for(i=0;i<DRMaxNum;i++)
			{
				if(myDR[i].bUse)
				{
					nTemp = myDR[i].nFlag;
					nx = DRMoveDisx[nTemp];
					ny = DRMoveDisy[nTemp];
					// Once an enemy is on its target row, its stopping column slants with the row.
					// On 480x320, type 0 at cy 22600 stops at 10600 - 2000*3000/6000 = 9600, which
					// is 96 px.
					if(myDR[i].cy == myDR[i].dsty)
						myDR[i].dstx = DRendX[nTemp] - DRendXAdd*(myDR[i].cy - DRendY1)/(DRendY2-DRendY1); 
					else
						myDR[i].dstx = DRendX[nTemp];
					if(myDR[i].cx > myDR[i].dstx)
					{
						myDR[i].cx -= nx;
						if(myDR[i].cx < myDR[i].dstx)
							myDR[i].cx = myDR[i].dstx;
					}
					if(myDR[i].cy < myDR[i].dsty)
					{
						myDR[i].cy += ny;
						if(myDR[i].cy > myDR[i].dsty)
							myDR[i].cy = myDR[i].dsty;
					}
					else if(myDR[i].cy > myDR[i].dsty)
					{
						myDR[i].cy -= ny;
						if(myDR[i].cy < myDR[i].dsty)
							myDR[i].cy = myDR[i].dsty;
					}

					// Setting nTimer to 1000 on arrival makes the first attack happen on the next
					// movement step. After that there are 41 movement steps between attacks.
					if(myDR[i].bHit == false)
					{
						if(myDR[i].cx == myDR[i].dstx && myDR[i].cy == myDR[i].dsty)
						{
							myDR[i].bHit = true;
							myDR[i].nTimer = 1000;
						}
					}
					else
					{
						myDR[i].nTimer++;
						if(myDR[i].nTimer > 40)
						{
							myDR[i].nTimer = 0;
							nTemp = myDR[i].nFlag;
							// Type 4 starts its attack animation here. DrawFace plays it and
							// launches a bullet partway through.
							if(nTemp == 4)
								myDR[i].nHitOrder = 0;
							bHouseHit = true;
							HouseHitCnt = 0;
							myHP -= myDRHit[nTemp];
							if(myHP < 1)
							{
								myHP = 0;
								bHelp = false;
								GameFlag = 2;
								MyPlay(200);
							}
						}
					}
				}
			}
			// Re-sorts draw order after movement, because rows change while enemies walk.
			k = mySortDRZ();
		}

		// Only the enemy furthest left is targeted. Each helper whose range covers it counts
		// toward its next shot.
		ny = GetMincx();
		if(ny != -1)
		{
			nx = myDR[ny].cx/100;
			if(nx < MaxMDhitX)
			{
				for(i=0;i<nJZMax;i++)
				{
					if(nx <= MDhitX[myJZ[i].nFlag])
					{
						myJZ[i].nTimer++;
						nIndex = myJZ[i].nFlag;
						nTemp = myDJ[nIndex];
						// Example: a level 0 type 3 helper has k = 3*20 = 60, so it fires on every
						// 61st in-range tick. A new helper starts at 1000 and fires on its first
						// in-range tick.
						k = (int)(mySpeed[nIndex][nTemp]*20f);
						if(myJZ[i].nTimer > k)
						{
							myJZ[i].nTimer = 0;;
							nx = myDR[ny].cx/100;
							// While the enemy is still more than MDaddDis pixels short of its
							// stopping column, the shot aims that far ahead of it to lead the
							// walking target.
							if(nx > (DRendX[myDR[ny].nFlag]/100 + MDaddDis))
								nx -= MDaddDis;
							AddMD(nIndex,myJZ[i].cx,myJZ[i].cy,nx,myDR[ny].cy/100);
							myJZ[i].nOrder= 0;
						}
					}
				}
			}
		}
		// Spawning continues only while the score is at most the stage's target. After that, the
		// stage ends when the last enemy dies (see SubDR).
		k = GameEndSco;
		if(GameSco <= k)
		{
			for(i=0;i<5;i++)
			{
				myMakeTimer[i]++;
	    		if(myMakeTimer[i] > myMakeEnd[i])
	    		{
	    			myMakeTimer[i] = 0;
	    			// A timer for a type that is not unlocked yet spawns type 0, or the stage's
	    			// top type once curMaxDRi has reached it. Stage 0 therefore spawns only type 0
	    			// from all five timers.
	    			if(i>curMaxDRi)
	    			{
	    				if(curMaxDRi == MaxDRi)
	    					AddDR(MaxDRi);
	    				else
	    					AddDR(0);
	    			}
	    			else
	    			{
	    				AddDR(i);
	    			}
	    			// Each spawn shortens that timer's interval by 1, or by 2 in the mode picked
	    			// with the second choice button, down to myMakeMin. Timer 0 goes from 100 to
	    			// 30 in 35 spawns in that mode.
	    			if(myMakeEnd[i] > myMakeMin[i])
	    			{
	    				if(bKill)
	    					myMakeEnd[i] -= 2;
	    				else
	    					myMakeEnd[i]--;
	    			}
	    		}
			}
		}
        myTimer.sleep(50, 0);
	}
	
	private void NewGame()
	{
		int i;
		// Initial spawn intervals in ticks. Type 0 appears after 101 ticks, about 5 s at 50 ms per
		// tick.
		myMakeEnd[0] = 100;
		myMakeEnd[1] = 135;
		myMakeEnd[2] = 160;
		myMakeEnd[3] = 215;
		myMakeEnd[4] = 250;
		for(i=0;i<5;i++)
			myMakeTimer[i] = 0;
		for(i=0;i<6;i++)
			myDJ[i] = -1;
		for(i=0;i<WZMax;i++)
			myWZ[i].bUse = false;
		WZMaxNum = 0;
		for(i=0;i<4;i++)
			myJZ[i].bUse = false;
		nJZMax = 0;
		for(i=0;i<DRMax;i++)
		{
			myDR[i].bUse = false;
			// Unused enemies get cy 1000000 so the draw-order sort puts them last and DrawFace can
			// stop at the first one.
			myDR[i].cy = 1000000;
		}
		DRMaxNum = 0;
		for(i=0;i<DRZDMax;i++)
			myDRZD[i].bUse = false;
		DRZDMaxNum = 0;
		// Only slots below the high-water mark can be in use, so clearing up to MDMaxNum is
		// enough.
		for(i=0;i<MDMaxNum;i++)
			myMD[i].bUse = false;
		MDMaxNum = 0;
		for(i=0;i<BZMax;i++)
			myBZ[i].bUse = false;
		BZMaxNum = 0;
		for(i=0;i<6;i++)
			myPao[i].bUse = false;
		bSel = false;
		bHelp = false;
		GameSco = 0;
		TotalMoney = 0;
		myHP = 100;
		myMoney = 100;
		DRMoveCnt = DRZDCnt = 0;
		bHouseHit = bHouseWhite = false;
		HouseWhiteCnt = HouseDesy = 0;
		MDCnt = 0;
		curMaxDRi = 0;
		// GameStage selects how many enemy types can appear, capped at type 4, and sets the score
		// needed to finish.
		MaxDRi = GameStage;
		if (MaxDRi>4)
			MaxDRi = 4;
		if(GameStage == 0)
			GameEndSco = 6000;
		else if(GameStage == 1)
			GameEndSco = 20000;
		else if(GameStage == 2)
			GameEndSco = 20000;
		else if(GameStage == 3)
			GameEndSco = 20000;
		else if(GameStage == 4)
			GameEndSco = 20000;
		else if(GameStage == 5)
			GameEndSco = 20000;
		else 
			GameEndSco = 100000;
		GameDRNum = 0;			
		// Play state must be set before posting, because TimerProc returns immediately unless
		// GameFlag is 1.
		GameFlag = 1;
        myTimer.sleep(50, 0);
        AddDR(0);
	    MyPlay(1);
	}

	private void myExit()
	{
		myAct.finish();
	}

	public void myDes()
	{
		int i;
		// Releases audio and recycles every bitmap. It calls recycle without null checks, so it
		// must only run after LoadPic has created them, and only once.
		if (myPlayer != null)
		{
			myPlayer.stop();
			myPlayer.release();
		}
		myPlayer = null;
		if (mySound != null)
			mySound.release();
		mySound = null;
		bitBack.recycle();
		bitSel.recycle();
		bitUnlock.recycle();
		bitLock.recycle();
		bitDing.recycle();
		bitPT.recycle();
		bitDR4no.recycle();
		bitCZ.recycle();
		bitSJ.recycle();
		bitKuang.recycle();
		bitJZ.recycle();
		bitNG.recycle();
		bitDingsel.recycle();
		bitDR4Hit.recycle();
		bitZD0.recycle();
		bitHouse.recycle();
		bitHouse2.recycle();
		bitFeng.recycle();
		bitGo.recycle();
		bitBZ.recycle();
		bitVi.recycle();
		bitPao.recycle();
		bitKill.recycle();
		for(i=0;i<5;i++)
		{
			bitDR[i].recycle();
			bitDR[i] = null;
		}
		for(i=0;i<6;i++)
		{
			bitMD[i].recycle();
			bitMD[i] = null;
		}
		bitBack = bitSel = bitUnlock = bitLock = null;
		bitDing = bitPT = bitDR4no = bitCZ = bitSJ = bitKuang = null;
		bitJZ = bitNG = bitDingsel = bitDR4Hit = bitZD0 = null;
		bitHouse = bitHouse2 = bitFeng = bitGo = bitBZ = bitVi = bitPao = bitKill = null;
	}

	public void ExitDlgShow()
	{
		// Raising bDlgShow before showing the dialog makes TimerProc freeze the game while it is
		// open.
		bDlgShow = true;
		if (myPlayer != null)
			myPlayer.pause();
	    ExitDlg.show();
	}

	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only on the first size change. LoadPic scales layout fields in place, so a second
		// pass would scale them twice.
		if(m_bLoading)
		{
			m_nScreenWidth = w;
			m_nScreenHeight = h;
			LoadPic();
			LoadMusic();
			bSel = true;
			m_bLoading = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int xx,yy,i;
		// Only presses are handled. The checks run in priority order: resume from pause, replay
		// after a loss, continue after a win, the mode choice, the stage menu, and then the
		// in-game help panel.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(bGamePause)
			{
				// A tap resumes only when the activity has window focus. The tap is consumed
				// either way.
				if (myAct.hasWindowFocus())
				{
					bGamePause = false;
					if(!bDlgShow)
					{
						if (myPlayer != null)
						    myPlayer.start();
					}
				}
				return true;
			}
			xx = (int) event.getX();
			yy = (int) event.getY();
			if(GameFlag == 2)
			{
				if (rstReplay.contains(xx, yy))
					NewGame();
				return true;
			}
			else if(GameFlag == 3)
			{
				if (rstCon.contains(xx, yy))
					NewGame();
				return true;
			}
			else if(bSel2)
			{
				// The first choice starts normal play. The second sets bKill, which makes spawn
				// intervals shrink twice as fast.
				if (rstKillSel1.contains(xx, yy))
				{
					bSel2 = false;
					bKill = false;
					NewGame();
				}
				else if(rstKillSel2.contains(xx, yy))
				{
					bSel2 = false;
					bKill = true;
					NewGame();
				}
				return true;
			}
			else if(bSel)
			{
				if (rstExit.contains(xx, yy))
					ExitDlgShow();
				else
				{
					// bSel stays true while bSel2 is set, so the menu is still drawn with the mode
					// choice overlaid on it.
					for(i=0;i<7;i++)
					{
						if(mySelEn[i])
						{
							if (rstSel[i].contains(xx, yy))
							{
								bSel2 = true;
								GameStage = i;
								break;
							}
						}
					}
				}
				return true;
			}
			if(bHelp)
			{
				if (rstRe.contains(xx, yy))
				{
					bHelp = false;
					this.invalidate();
				}
				// The buy/upgrade button acts on the portrait last selected with HSelIndex.
				if (rstCZ.contains(xx, yy))
					ClickJZ(HSelIndex);
				for(i=0;i<6;i++)
				{
					if (rstHSel[i].contains(xx, yy))
					{
						HSelIndex = i;
						this.invalidate();
						break;
					}
				}
				return true;
			}
			else
			{
				if (rstDing.contains(xx, yy))
					bHelp = true;
			}
		}
		return true;
	}

	private void LoadPic()
	{
		int i,nW,nH;
		Resources r = this.getContext().getResources();
		// Every position and size is authored for a 480x320 screen and scaled by width/480 or
		// height/320, multiplying before dividing to limit integer truncation. For example, on an
		// 800x480 screen JZcx 70 becomes 70*800/480 = 116.
		Killx = m_nScreenWidth*120/480;
		Killy = m_nScreenHeight*102/320;
		JZHitDis = JZHitDis*m_nScreenHeight/320;
		MDcheckDis = m_nScreenHeight*20/320;
		WZdis = m_nScreenHeight*3/320;
		// Keeps floating numbers moving on screens so short that height*3/320 rounds down to 0.
		if(WZdis < 1)
			WZdis = 1;
		MDaddDis = m_nScreenWidth*15/480;
		MDdis = m_nScreenWidth*30/480;
		MaxMDhitX = MaxMDhitX*m_nScreenWidth/480;
		for(i=0;i<6;i++)
			MDhitX[i] = MDhitX[i]*m_nScreenWidth/480;
		Fengx = m_nScreenWidth*110/480;
		Fengy = m_nScreenHeight-1;
		Fengx2 = m_nScreenWidth*54/480;
		Fengy2 = m_nScreenHeight*270/320;
		DRZDMoveDisx = m_nScreenWidth*20/480;
		DRZDMoveDisy = m_nScreenHeight*10/320;
		DRZDendX = DRZDendX*m_nScreenWidth/480;
		DR4Addx = m_nScreenWidth*6/480;
		DR4Addy = m_nScreenHeight*17/320;
		// Horizontal slant across the stopping rows, in hundredths of a pixel. At 480 wide it is
		// 2000, which is 20 px.
		DRendXAdd = m_nScreenWidth*2000/480;
		DRendY1 = DRendY1*m_nScreenHeight/320;
		DRendY2 = DRendY2*m_nScreenHeight/320;
		for(i=0;i<5;i++)
		{
			DRMoveDisx[i] = DRMoveDisx[i]*m_nScreenWidth/480;
			DRMoveDisy[i] = DRMoveDisy[i]*m_nScreenHeight/320;
		}
		DRMakey = m_nScreenHeight*108/320;
		DRMakeh = m_nScreenHeight*150/320;
		ngx = ngx*m_nScreenWidth/480;
		for(i=0;i<4;i++)
			ngy[i] = ngy[i]*m_nScreenHeight/320;
		for(i=0;i<5;i++)
			DRendX[i] = DRendX[i]*m_nScreenWidth/480;
		JZcx = JZcx*m_nScreenWidth/480;
		for(i=0;i<4;i++)
			JZcy[i] = JZcy[i]*m_nScreenHeight/320;
		txtH = m_nScreenHeight*14/320;
		txtPaint.setAntiAlias(true); 
		txtPaint.setTextSize(txtH);
		txtScoy = m_nScreenHeight*317/320;
		txtX = m_nScreenWidth*64/480;
		txtY = m_nScreenHeight*104/320;
		txtMx = m_nScreenWidth*320/480;
		txtMy = m_nScreenHeight*283/320;
		myPaint.setAntiAlias(true);
		myPaint.setTextSize(m_nScreenHeight*24/320);
		Hpx = m_nScreenWidth*72/480;
		Hpy = m_nScreenHeight*305/320;
		Kuangx = m_nScreenWidth*44/480;
		Kuangy = m_nScreenHeight*84/320;
		Monx = m_nScreenWidth*215/480;
		Mony = m_nScreenHeight*305/320;
		rstReplay.left = rstReplay.left*m_nScreenWidth/480;
		rstReplay.right = rstReplay.right*m_nScreenWidth/480;
		rstReplay.top = rstReplay.top*m_nScreenHeight/320;
		rstReplay.bottom = rstReplay.bottom*m_nScreenHeight/320;
		rstKillSel1.left = rstKillSel1.left*m_nScreenWidth/480;
		rstKillSel1.right = rstKillSel1.right*m_nScreenWidth/480;
		rstKillSel1.top = rstKillSel1.top*m_nScreenHeight/320;
		rstKillSel1.bottom = rstKillSel1.bottom*m_nScreenHeight/320;
		rstKillSel2.left = rstKillSel2.left*m_nScreenWidth/480;
		rstKillSel2.right = rstKillSel2.right*m_nScreenWidth/480;
		rstKillSel2.top = rstKillSel2.top*m_nScreenHeight/320;
		rstKillSel2.bottom = rstKillSel2.bottom*m_nScreenHeight/320;
		rstCon.left = rstCon.left*m_nScreenWidth/480;
		rstCon.right = rstCon.right*m_nScreenWidth/480;
		rstCon.top = rstCon.top*m_nScreenHeight/320;
		rstCon.bottom = rstCon.bottom*m_nScreenHeight/320;
		rstCZ.left = rstCZ.left*m_nScreenWidth/480;
		rstCZ.right = rstCZ.right*m_nScreenWidth/480;
		rstCZ.top = rstCZ.top*m_nScreenHeight/320;
		rstCZ.bottom = rstCZ.bottom*m_nScreenHeight/320;
		rstExit.left = rstExit.left*m_nScreenWidth/480;
		rstExit.right = rstExit.right*m_nScreenWidth/480;
		rstExit.top = rstExit.top*m_nScreenHeight/320;
		rstExit.bottom = rstExit.bottom*m_nScreenHeight/320;
		rstDing.left = rstDing.left*m_nScreenWidth/480;
		rstDing.right = rstDing.right*m_nScreenWidth/480;
		rstDing.top = rstDing.top*m_nScreenHeight/320;
		rstDing.bottom = rstDing.bottom*m_nScreenHeight/320;
		rstRe.left = rstRe.left*m_nScreenWidth/480;
		rstRe.right = rstRe.right*m_nScreenWidth/480;
		rstRe.top = rstRe.top*m_nScreenHeight/320;
		rstRe.bottom = rstRe.bottom*m_nScreenHeight/320;
		for(i=0;i<7;i++)
		{
			rstSel[i].left = rstSel[i].left*m_nScreenWidth/480;
			rstSel[i].right = rstSel[i].right*m_nScreenWidth/480;
			rstSel[i].top = rstSel[i].top*m_nScreenHeight/320;
			rstSel[i].bottom = rstSel[i].bottom*m_nScreenHeight/320;
		}
		for(i=0;i<6;i++)
		{
			rstHSel[i].left = rstHSel[i].left*m_nScreenWidth/480;
			rstHSel[i].right = rstHSel[i].right*m_nScreenWidth/480;
			rstHSel[i].top = rstHSel[i].top*m_nScreenHeight/320;
			rstHSel[i].bottom = rstHSel[i].bottom*m_nScreenHeight/320;
		}
		for(i=0;i<7;i++)
		{
			myLockx[i] = Lockx[i]*m_nScreenWidth/480;
			myLocky[i] = Locky[i]*m_nScreenHeight/320;
		}

		// Each drawable is rendered once into a bitmap of its on-screen size so that each frame is
		// a plain blit. Opaque backgrounds use RGB_565, and images drawn over other content use
		// ARGB_4444, which keeps alpha.
		bitSel = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Config.RGB_565);
		Canvas can = new Canvas(bitSel);
		Drawable dra = r.getDrawable(R.drawable.m2);
		dra.setBounds(0, 0,m_nScreenWidth,m_nScreenHeight);
		dra.draw(can);
	    
		bitBack = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Config.RGB_565);
		Canvas can1 = new Canvas(bitBack);
		dra = r.getDrawable(R.drawable.m3);
		dra.setBounds(0, 0,m_nScreenWidth,m_nScreenHeight);
		dra.draw(can1);
		
		bitDing = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Config.ARGB_4444);
		Canvas can11 = new Canvas(bitDing);
		dra = r.getDrawable(R.drawable.help);
		dra.setBounds(0, 0,m_nScreenWidth,m_nScreenHeight);
		dra.draw(can11);
		
		nW = m_nScreenWidth*32/480;
		nH = m_nScreenHeight*50/320;
		bitUnlock = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can2 = new Canvas(bitUnlock);
		dra = r.getDrawable(R.drawable.unlock);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can2);

		bitLock = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can3 = new Canvas(bitLock);
		dra = r.getDrawable(R.drawable.lock);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can3);
		
		nW = m_nScreenWidth*28/480;
		nH = m_nScreenHeight*25/320;
		bitPT = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can12 = new Canvas(bitPT);
		dra = r.getDrawable(R.drawable.mypt);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can12);

		nW = m_nScreenWidth*76/480;
		nH = m_nScreenHeight*44/320;
		bitCZ = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can13 = new Canvas(bitCZ);
		dra = r.getDrawable(R.drawable.cz);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can13);
		
		bitSJ = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can14 = new Canvas(bitSJ);
		dra = r.getDrawable(R.drawable.sj);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can14);
		
		nW = m_nScreenWidth*125/480;
		nH = m_nScreenHeight*82/320;
		bitKuang = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can15 = new Canvas(bitKuang);
		dra = r.getDrawable(R.drawable.kuang);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can15);

		JZW = m_nScreenWidth*55/480;
		JZH = m_nScreenHeight*41/320;
		// Helper sheet is a grid with 4 attack frames across and one row per helper type, which
		// DrawFace picks with nOrder and nFlag.
		nW = JZW*4;
		nH = JZH*6;
		bitJZ = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can16 = new Canvas(bitJZ);
		dra = r.getDrawable(R.drawable.jz);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can16);

		ngW = m_nScreenWidth*25/480;
		ngH = m_nScreenHeight*15/320;
		nW = ngW*4;
		nH = ngH;
		bitNG = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can17 = new Canvas(bitNG);
		dra = r.getDrawable(R.drawable.ng);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can17);

		nW = m_nScreenWidth*65/480;
		nH = m_nScreenHeight*90/320;
		bitDingsel = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can18 = new Canvas(bitDingsel);
		dra = r.getDrawable(R.drawable.dingsel);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can18);
		
		DRW[0] = m_nScreenWidth*30/480;
		DRH[0] = m_nScreenHeight*55/320;
		// Strip widths match RunCall's frame counts: types 0, 2 and 4 use 9-frame strips and types
		// 1 and 3 use 5-frame strips.
		nW = DRW[0]*9;
		nH = DRH[0];
		bitDR[0] = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can19 = new Canvas(bitDR[0]);
		dra = r.getDrawable(R.drawable.dr0);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can19);

		DRW[1] = m_nScreenWidth*20/480;
		DRH[1] = m_nScreenHeight*60/320;
		nW = DRW[1]*5;
		nH = DRH[1];
		bitDR[1] = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can111 = new Canvas(bitDR[1]);
		dra = r.getDrawable(R.drawable.dr1);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can111);
		
		DRW[2] = m_nScreenWidth*48/480;
		DRH[2] = m_nScreenHeight*48/320;
		nW = DRW[2]*9;
		nH = DRH[2];
		bitDR[2] = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can112 = new Canvas(bitDR[2]);
		dra = r.getDrawable(R.drawable.dr2);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can112);
		
		DRW[3] = m_nScreenWidth*40/480;
		DRH[3] = m_nScreenHeight*58/320;
		nW = DRW[3]*5;
		nH = DRH[3];
		bitDR[3] = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can113 = new Canvas(bitDR[3]);
		dra = r.getDrawable(R.drawable.dr3);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can113);

		DRW[4] = m_nScreenWidth*68/480;
		DRH[4] = m_nScreenHeight*68/320;
		nW = DRW[4]*9;
		nH = DRH[4];
		bitDR[4] = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can114 = new Canvas(bitDR[4]);
		dra = r.getDrawable(R.drawable.dr4);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can114);
		
		nW = DRW[4];
		nH = DRH[4];
		bitDR4no = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can116 = new Canvas(bitDR4no);
		dra = r.getDrawable(R.drawable.dr4no);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can116);

		DR4HitW = m_nScreenWidth*56/480;
		DR4HitH = m_nScreenHeight*83/320;
		// Six attack frames. DrawFace shows frame nHitOrder/3 for nHitOrder 0..17.
		nW = DR4HitW*6;
		nH = DR4HitH;
		bitDR4Hit = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can115 = new Canvas(bitDR4Hit);
		dra = r.getDrawable(R.drawable.dr4hit);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can115);
		
		nW = m_nScreenWidth*20/480;
		nH = m_nScreenHeight*20/320;
		bitZD0 = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can118 = new Canvas(bitZD0);
		dra = r.getDrawable(R.drawable.zd0);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can118);
		
		HouseW = m_nScreenWidth*109/480;
		HouseH = m_nScreenHeight*249/320;
		nW = HouseW;
		nH = HouseH;
		bitHouse = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can119 = new Canvas(bitHouse);
		dra = r.getDrawable(R.drawable.house);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can119);
		bitHouse2 = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can121 = new Canvas(bitHouse2);
		dra = r.getDrawable(R.drawable.house2);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can121);
		
		FengW = m_nScreenWidth*128/480;
		FengH = m_nScreenHeight*223/320;
		nW = FengW*5;
		nH = FengH;
		bitFeng = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can122 = new Canvas(bitFeng);
		dra = r.getDrawable(R.drawable.feng);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can122);
		
		GoW = m_nScreenWidth*315/480;
		GoH = m_nScreenHeight*162/320;
		nW = GoW;
		nH = GoH;
		bitGo = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can123 = new Canvas(bitGo);
		dra = r.getDrawable(R.drawable.go);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can123);
		
		// MDW and MDH are scaled in place and then used both as bitmap sizes and for centring
		// projectiles in DrawFace.
		for(i=0;i<6;i++)
		{
			MDW[i] = MDW[i]*m_nScreenWidth/480;
			MDH[i] = MDH[i]*m_nScreenHeight/320;
			bitMD[i] = Bitmap.createBitmap(MDW[i], MDH[i], Config.ARGB_4444);
			Canvas can1m = new Canvas(bitMD[i]);
			Drawable dra1 = r.getDrawable(MDPIC[i]);
			dra1.setBounds(0, 0,MDW[i],MDH[i]);
			dra1.draw(can1m);
		}
		
		BZW = m_nScreenWidth*59/480;
		BZH = m_nScreenHeight*42/320;
		nW = BZW*5;
		nH = BZH;
		bitBZ = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can124 = new Canvas(bitBZ);
		dra = r.getDrawable(R.drawable.fire);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can124);
		
		ViW = m_nScreenWidth*220/480;
		ViH = m_nScreenHeight*220/320;
		nW = ViW;
		nH = ViH;
		bitVi = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can126 = new Canvas(bitVi);
		dra = r.getDrawable(R.drawable.vi);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can126);
		
		PaoW = m_nScreenWidth*64/480;
		PaoH = m_nScreenHeight*64/320;
		nW = PaoW*5;
		nH = PaoH;
		bitPao = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can127 = new Canvas(bitPao);
		dra = r.getDrawable(R.drawable.pao);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can127);
		
		nW = m_nScreenWidth*240/480;
		nH = m_nScreenHeight*116/320;
		bitKill = Bitmap.createBitmap(nW, nH, Config.ARGB_4444);
		Canvas can128 = new Canvas(bitKill);
		dra = r.getDrawable(R.drawable.kill);
		dra.setBounds(0, 0,nW,nH);
		dra.draw(can128);
	}
	
	private void LoadMusic()
	{
		Context cont = this.getContext();
		myPlayer = null;
		myPlayer = MediaPlayer.create(cont, R.raw.bg);
		if (myPlayer != null)
		{
			myPlayer.setLooping(true);
			myPlayer.setVolume(fVol2, fVol2);
			myPlayer.start();
		}
		// Pool with up to six simultaneous streams on the music stream. The ids it returns are
		// what MyPlay plays.
		mySound = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		if (mySound != null)
		{
			sndHit0 = mySound.load(cont, R.raw.hit0, 3);
			sndHit1 = mySound.load(cont, R.raw.hit1, 3);
			sndHit2 = mySound.load(cont, R.raw.hit2, 3);
			sndHit3 = mySound.load(cont, R.raw.hit3, 3);
			sndHit4 = mySound.load(cont, R.raw.hit4, 3);
			sndHit5 = mySound.load(cont, R.raw.hit1, 3);
		}
	}

	private void MyPlay(int nFlag)
	{
		if (mySound != null)
		{
		    // The flag picks a sample; flag 4 uses the fVol2 volume and the rest use fVol. Any
		    // other value plays nothing.
		    if(nFlag == 0)
		    	mySound.play(sndHit0, fVol, fVol, 3, 0, 1);
		    else if(nFlag == 1)
		    	mySound.play(sndHit1, fVol, fVol, 3, 0, 1);
		    else if(nFlag == 2)
		    	mySound.play(sndHit2, fVol, fVol, 3, 0, 1);
		    else if(nFlag == 3)
		    	mySound.play(sndHit3, fVol, fVol, 3, 0, 1);
		    else if(nFlag == 4)
		    	mySound.play(sndHit4, fVol2, fVol2, 3, 0, 1);
		    else if(nFlag == 5)
		    	mySound.play(sndHit5, fVol, fVol, 3, 0, 1);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A new thread is made for each surface, because surfaceDestroyed joins the previous one
		// and a Java thread cannot be restarted.
		DraThread = null;
		DraThread = new Thread(this);
		m_bRun = true;
		DraThread.start();
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The draw thread leaves its loop after the frame in progress and is joined here.
		m_bRun = false;
		try
		{
			DraThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private Rect rstSrc = new Rect();
	private Rect rstDst = new Rect();
	private Rect rstTemp = new Rect();
	/**
	 * Scratch rectangles reused by drawing and hit tests to avoid allocating each frame.
	 */
	private void ClickJZ(int nFlag)
	{
		int i;
		if(nFlag>=0 && nFlag<=5)
		{
			if(myDJ[nFlag] == -1)
			{
				// At most four helpers are hired, one per row in JZcy, and hiring costs
				// mySJMoney[0].
				if(nJZMax > 3)
					return;
				if(myMoney < mySJMoney[0])
					return;
				myJZ[nJZMax].nOrder = -1;
				myJZ[nJZMax].cx = JZcx;
				myJZ[nJZMax].cy = JZcy[nJZMax];
				// A large timer makes the new helper fire on its first tick with an enemy in
				// range.
				myJZ[nJZMax].nTimer = 1000;
				myJZ[nJZMax].nFlag = nFlag;
				myJZ[nJZMax].bUse = true;
				nJZMax++;
				myDJ[nFlag] = 0;
				myMoney -= mySJMoney[0];
			}
			else
			{
				// Upgrading from level L costs mySJMoney[L+1], so level 1 to 2 costs 350. Level 3
				// is the top.
				if(myDJ[nFlag] < 3)
				{
					i = myDJ[nFlag]+1;
					if(myMoney < mySJMoney[i])
						return;
					myMoney -= mySJMoney[i];
					myDJ[nFlag]++;
				}
			}
			// Plays a puff at the centre of the selected portrait.
			AddPao(rstHSel[nFlag].left + rstHSel[nFlag].width()/2,
				rstHSel[nFlag].bottom - rstHSel[nFlag].height()/2);
		}
	}

	private void AddMD(int nFlag,int cx,int cy,int dstx,int dsty)
	{
		for(int i=0;i<MDMax;i++)
		{
			if(myMD[i].bUse)
				continue;
			myMD[i].nFlag = nFlag;
			myMD[i].cx = cx;
			myMD[i].cy = cy;
			if(nFlag == 0)
			{
				// Type 0 shots start JZHitDis pixels right of and above the helper.
				myMD[i].cx += JZHitDis;
				myMD[i].cy -= JZHitDis;
			}
			myMD[i].dstx = dstx;
			myMD[i].dsty = dsty;
			// The longer axis moves MDdis per step, and the shorter one moves in proportion. From
			// (90,40) to (300,180) with MDdis 30: nx 210, ny 140, dx 30, dy 30*140/210 = 20. Each
			// division only runs when its divisor is the larger distance, so it is never zero.
			int nx = Math.abs(myMD[i].dstx - myMD[i].cx);
			int ny = Math.abs(myMD[i].dsty - myMD[i].cy);
			myMD[i].dx = myMD[i].dy = MDdis;
			if(nx > ny)
				myMD[i].dy = MDdis*ny/nx;
			if(nx < ny)
				myMD[i].dx = MDdis*nx/ny;
			if(dstx < cx)
				myMD[i].dx = 0 - myMD[i].dx; 
			if(dsty < cy)
				myMD[i].dy = 0 - myMD[i].dy; 
			myMD[i].bUse = true;
			// Extends the high-water mark only when the first free slot is just past it. Reused
			// holes below it leave the mark unchanged.
			if(i == MDMaxNum)
				MDMaxNum++;
			MyPlay(myMD[i].nFlag);
			break;
		}
	}

	private void AddWZ(int nFlag,int cx,int cy,int nHit)
	{
		// Flag 0 adds score and shows it in red. Flag 1 adds money and total money and shows it in
		// yellow with a dollar sign. The sum is added even when no text slot is free.
		if(nFlag == 0)
			GameSco += nHit;
		else if(nFlag == 1)
		{
			myMoney += nHit;
			TotalMoney += nHit;
			// Raises the unlocked enemy type by one per payout once total earnings pass 100 plus
			// 100 per type already unlocked, so earnings over 100 unlock type 1 and over 200
			// unlock type 2.
			if(curMaxDRi!=MaxDRi && TotalMoney > (100+curMaxDRi*100))
			{
				curMaxDRi++;
			}
		}
		for(int i=0;i<WZMax;i++)
		{
			if(myWZ[i].bUse)
				continue;
			myWZ[i].nFlag = nFlag;
			myWZ[i].cx = cx;
			myWZ[i].cy = cy;
			myWZ[i].nOrder = nHit;
			myWZ[i].nTimer = 0;
			myWZ[i].bUse = true;
			if(i == WZMaxNum)
				WZMaxNum++;
			break;
		}
	}

	private void AddBZ(int nFlag,int cx,int cy)
	{
		for(int i=0;i<BZMax;i++)
		{
			if(myBZ[i].bUse)
				continue;
			myBZ[i].nFlag = nFlag;
			myBZ[i].cx = cx;
			myBZ[i].cy = cy;
			myBZ[i].nOrder = 0;
			myBZ[i].nTimer = 0;
			myBZ[i].bUse = true;
			if(i == BZMaxNum)
				BZMaxNum++;
			break;
		}
	}

	private void AddPao(int cx,int cy)
	{
		for(int i=0;i<6;i++)
		{
			if(myPao[i].bUse)
				continue;
			myPao[i].cx = cx;
			myPao[i].cy = cy;
			myPao[i].nFlag = 0;
			myPao[i].bUse = true;
			break;
		}
	}

	private void AddDR(int nFlag)
	{
		if(nFlag < 0)
			nFlag = 0;
		int i;
		for(i=0;i<DRMax;i++)
		{
			if(myDR[i].bUse)
				continue;
			myDR[i].nFlag = nFlag;
			myDR[i].nOrder = 0;
			myDR[i].nOrder2 = 0;
			// Enemies start at the right edge, on a random row DRMakey..DRMakey+DRMakeh pixels, in
			// hundredths of a pixel. They head for a random target row between DRendY1 and
			// DRendY2.
			myDR[i].cx = m_nScreenWidth*100;
			myDR[i].cy = (int)(Math.random()*DRMakeh) + DRMakey;
			myDR[i].cy *= 100;
			int nTemp = (int)((DRendY2-DRendY1)*Math.random());
			myDR[i].dsty = DRendY1 + nTemp;
			myDR[i].nHitOrder = -1;
			myDR[i].bHit = false;
			// HP grows with type: 22 for type 0 up to 110 for type 4.
			myDR[i].nHP = myDR[i].nFlag*22+22;
			myDR[i].bUse = true;
			if(i == DRMaxNum)
				DRMaxNum++;
			GameDRNum++;
			break;
		}
	}

	/**
	 * Synchronized with SubZD because bullets are added from the draw thread in DrawFace and
	 * removed by TimerProc on the handler's thread.
	 */
	private synchronized void AddZD(int cx,int cy,int nFlag)
	{
		for(int i=0;i<DRZDMax;i++)
		{
			if(myDRZD[i].bUse)
				continue;
			myDRZD[i].nFlag = nFlag;
			myDRZD[i].cx = cx;
			myDRZD[i].cy = cy;
			myDRZD[i].nHit = 10;
			myDRZD[i].bUse = true;
			if(i == DRZDMaxNum)
				DRZDMaxNum++;
			break;
		}
	}

	private void SubWZ(int nNum)
	{
		myWZ[nNum].bUse = false;
		// The high-water mark drops only when the last slot is freed. With slots 0..4 in use,
		// freeing 2 leaves it at 5 and freeing 4 makes it 4.
		if(nNum == WZMaxNum-1)
			WZMaxNum--;
	}
	
	private void SubBZ(int nNum)
	{
		myBZ[nNum].bUse = false;
		if(nNum == BZMaxNum-1)
			BZMaxNum--;
	}

	private void SubMD(int nNum)
	{
		myMD[nNum].bUse = false;
		if(nNum == MDMaxNum-1)
			MDMaxNum--;
	}
	
	private synchronized void SubZD(int nNum)
	{
		myDRZD[nNum].bUse = false;
		if(nNum == DRZDMaxNum-1)
			DRZDMaxNum--;
	}

	private void SubDR(int nNum)
	{
		myDR[nNum].bUse = false;
		// Resets cy to the sentinel so the freed slot sorts last in myDRZ.
		myDR[nNum].cy = 1000000;
		if(nNum == DRMaxNum-1)
			DRMaxNum--;
		GameDRNum--;
		// The stage is won when no enemy is left after spawning has stopped. The next stage is
		// unlocked, wrapping after the seventh, and saved through the activity.
		if(GameDRNum < 1 && GameSco > GameEndSco)
		{
			GameStage += 1;
			GameStage %= 7;
			mySelEn[GameStage] = true;
			myAct.SavaPara();
			GameFlag = 3;
			MyPlay(100);
		}
	}

	@Override
	public void run()
	{
		SurfaceHolder myFace = getHolder();
		Canvas c = null;

		while (m_bRun)
		{
			long lTemp = System.currentTimeMillis();
			// lastTime is the next frame deadline. Drawing, the sleep until the deadline and
			// RunCall happen once per roughly 50 ms.
			if(lTemp >= lastTime)
			{
				lastTime = lTemp + 50;
				try
				{
					// lockCanvas can return null once the surface is gone, so the canvas is
					// drawn and unlocked only when one was obtained.
					c = myFace.lockCanvas(null);
					synchronized (myFace)
					{
						if(!m_bLoading && c != null)
							DrawFace(c);
					}
				} 
				finally
				{
					if (c != null)
					{
						myFace.unlockCanvasAndPost(c);
					}
				}
				lTemp = System.currentTimeMillis();
				if(lastTime > lTemp)
				{
					try
					{
						Thread.sleep(lastTime - lTemp);
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				// Animation counters advance here once per drawn frame, apart from the game ticks
				// in TimerProc.
				RunCall();
			}
		}
	}

	private String strFace = new String();
	private void DrawFace(Canvas c)
	{
		int i,nTemp;
		// Menu screen: background, a lock or unlock icon per stage, the animated fan, and the mode
		// choice when bSel2 is set.
		if(bSel)
		{
			c.drawBitmap(bitSel, 0, 0, null);
			for(i=0;i<7;i++)
			{
				if(mySelEn[i])
				{
					c.drawBitmap(bitUnlock,myLockx[i],myLocky[i],null);
				}
				else
				{
					c.drawBitmap(bitLock,myLockx[i],myLocky[i],null);
				}
				
			}
			rstSrc.left = FengNum*FengW;
			rstSrc.right = rstSrc.left + FengW;
			rstSrc.top = 0;
			rstSrc.bottom = FengH;
			rstDst.left = Fengx - FengW/2;
			rstDst.right = rstDst.left + FengW;
			rstDst.bottom = Fengy;
			rstDst.top = rstDst.bottom - FengH;
			c.drawBitmap(bitFeng,rstSrc,rstDst,null);

			if (bSel2)
				c.drawBitmap(bitKill, Killx, Killy, null);
			if(bGamePause)
			{
				c.drawARGB(192,0,0,0);
				String strm = "游戏暂停,单击继续...";
				myPaint.setARGB(255, 255, 255, 255);
				nTemp = (int) myPaint.measureText(strm);
				c.drawText(strm, (m_nScreenWidth-nTemp)/2, m_nScreenHeight/2, myPaint);
			}
			return;
		}
		c.drawBitmap(bitBack, 0, 0, null);
		
		if(GameFlag == 1 || GameFlag == 3)
		{
			c.drawBitmap(bitHouse,0,0,null);
			if (bHouseWhite)
				c.drawBitmap(bitHouse2,0,0,null);
			for(i=0;i<MDMaxNum;i++)
			{
				if(myMD[i].bUse)
				{
					nTemp = myMD[i].nFlag;
					// Type 0 projectiles are drawn as a 3 px wide line covering one step's dx, dy
					// vector instead of a bitmap.
					if(nTemp == 0)
					{
						myPaint.setARGB(255, 255, 255, 255);
						c.drawLine(myMD[i].cx, myMD[i].cy,
								  myMD[i].cx + myMD[i].dx,myMD[i].cy + myMD[i].dy, myPaint);
						c.drawLine(myMD[i].cx + 1, myMD[i].cy,
								  myMD[i].cx + myMD[i].dx + 1,myMD[i].cy + myMD[i].dy, myPaint);
						c.drawLine(myMD[i].cx + 2, myMD[i].cy,
								  myMD[i].cx + myMD[i].dx + 2,myMD[i].cy + myMD[i].dy, myPaint);
					}
					else
					{
						rstDst.left = myMD[i].cx - MDW[nTemp]/2;
						rstDst.top = myMD[i].cy - MDH[nTemp];
						c.drawBitmap(bitMD[nTemp], rstDst.left,rstDst.top,null);
					}
				}
			}

			for(i=0;i<nJZMax;i++)
			{
				// Column is the attack frame (0 when idle) and row is the helper type. The badge
				// from bitNG shows the helper's slot number.
				if(myJZ[i].nOrder != -1)
					rstSrc.left = myJZ[i].nOrder*JZW;
				else
					rstSrc.left = 0;
				rstSrc.right = rstSrc.left + JZW;
				rstSrc.top = myJZ[i].nFlag*JZH;
				rstSrc.bottom = rstSrc.top + JZH;
				rstDst.left = myJZ[i].cx - JZW/2;
				rstDst.right = rstDst.left + JZW;
				rstDst.bottom = myJZ[i].cy;
				rstDst.top = rstDst.bottom - JZH;
				c.drawBitmap(bitJZ,rstSrc,rstDst,null);
	
				rstSrc.left = ngW*i;
				rstSrc.right = rstSrc.left + ngW;
				rstSrc.top = 0;
				rstSrc.bottom = ngH;
				rstDst.left = ngx;
				rstDst.right = rstDst.left + ngW;
				rstDst.top = ngy[i];
				rstDst.bottom = rstDst.top + ngH;
				c.drawBitmap(bitNG,rstSrc,rstDst,null);
			}

			for(i=0;i<DRZDMaxNum;i++)
			{
				if(myDRZD[i].bUse)
				{
					rstDst.left = myDRZD[i].cx;
					rstDst.top = myDRZD[i].cy;
					c.drawBitmap(bitZD0, rstDst.left, rstDst.top, null);
				}
			}
		}
		else
		{
			// After a loss, the house sinks 2 px per drawn frame by cropping its top until it is
			// gone.
			if(GameFlag == 2 && HouseDesy < HouseH)
			{
				rstSrc.left = 0;
				rstSrc.right = HouseW;
				rstSrc.top = 0;
				rstSrc.bottom = HouseH - HouseDesy;
				rstDst.left = 0;
				rstDst.right = HouseW;
				rstDst.top = HouseDesy;
				rstDst.bottom = HouseH;
				c.drawBitmap(bitHouse, rstSrc, rstDst, null);
				HouseDesy += 2;
			}
		}
		int nIndex;
		for(i=0;i<30;i++)
		{
			nIndex = myDRZ[i];
			// Slots come in row order, and the first unused one with the sentinel row ends the
			// loop because every later slot is unused too.
			if(myDR[nIndex].bUse)
			{
				if(myDR[nIndex].cy == 1000000)
					break;
				nTemp = myDR[nIndex].nFlag;
				rstSrc.left = myDR[nIndex].nOrder*DRW[nTemp];
				rstSrc.right = rstSrc.left + DRW[nTemp];
				rstSrc.top = 0;
				rstSrc.bottom = rstSrc.top + DRH[nTemp];
				rstDst.left = myDR[nIndex].cx/100 - DRW[nTemp]/2;
				rstDst.right = rstDst.left + DRW[nTemp];
				rstDst.bottom = myDR[nIndex].cy/100;
				rstDst.top = rstDst.bottom - DRH[nTemp];
				// A type 4 enemy in its attack shows a still body plus an attack frame offset by
				// DR4Addx and DR4Addy.
				if(myDR[nIndex].nHitOrder == -1)
				{
					c.drawBitmap(bitDR[nTemp],rstSrc,rstDst,null);
				}
				else
				{	
					c.drawBitmap(bitDR4no, rstDst.left, rstDst.top, null);
					rstSrc.left = myDR[nIndex].nHitOrder/3*DR4HitW;
					rstSrc.right = rstSrc.left + DR4HitW;
					rstSrc.top = 0;
					rstSrc.bottom = DR4HitH;
					rstDst.bottom = myDR[nIndex].cy/100 - DR4Addy;
					rstDst.top = rstDst.bottom - DR4HitH;
					rstDst.left = myDR[nIndex].cx/100 + DR4Addx;
					rstDst.right = rstDst.left + DR4HitW;
					c.drawBitmap(bitDR4Hit, rstSrc, rstDst, null);
					// On frame 8 of the 18-step attack, a bullet is launched from the attack
					// sprite's top-right corner.
					if(myDR[nIndex].nHitOrder == 8)
					{
						AddZD(rstDst.right,rstDst.top,100);
					}
					myDR[nIndex].nHitOrder++;
					if(myDR[nIndex].nHitOrder > 17)
					{
						myDR[nIndex].nHitOrder = -1;
						myDR[nIndex].nOrder = 0;
					}
				}
			}
		}

		for(i=0;i<BZMaxNum;i++)
		{
			if(myBZ[i].bUse)
			{
				if(myBZ[i].nFlag == 1)
				{
					rstSrc.left = myBZ[i].nOrder*BZW;
					rstSrc.right = rstSrc.left + BZW;
					rstSrc.top = 0;
					rstSrc.bottom = BZH;
					rstDst.left = myBZ[i].cx - BZW/2;
					rstDst.right = rstDst.left + BZW;
					rstDst.bottom = myBZ[i].cy;
					rstDst.top = rstDst.bottom - BZH;
					c.drawBitmap(bitBZ,rstSrc,rstDst,null);
					// Fire cycles its five frames once per drawn frame.
					myBZ[i].nOrder++;
					myBZ[i].nOrder %= 5;
				}
			}
		}

		for(i=0;i<WZMaxNum;i++)
		{
			if(myWZ[i].bUse)
			{
				if(myWZ[i].nFlag == 0)
				{
					strFace = String.valueOf(myWZ[i].nOrder);
					txtPaint.setARGB(255, 255, 0, 0);
				}
				else if(myWZ[i].nFlag == 1)
				{
					strFace = "$" + String.valueOf(myWZ[i].nOrder);
					txtPaint.setARGB(255, 255, 255, 0);
				}
				c.drawText(strFace,myWZ[i].cx,myWZ[i].cy,txtPaint);
			}
		}

		if(GameFlag == 2)
		{
			rstSrc.left = FengNum*FengW;
			rstSrc.right = rstSrc.left + FengW;
			rstSrc.top = 0;
			rstSrc.bottom = FengH;
			rstDst.left = Fengx2 - FengW/2;
			rstDst.right = rstDst.left + FengW;
			rstDst.bottom = Fengy2;
			rstDst.top = rstDst.bottom - FengH;
			c.drawBitmap(bitFeng,rstSrc,rstDst,null);
		}

		myPaint.setARGB(255, 0, 0, 0);
		c.drawText(String.valueOf(myHP),Hpx,Hpy,myPaint);
		c.drawText(String.valueOf(myMoney),Monx,Mony,myPaint);
		String str = String.valueOf(GameSco);
		nTemp = (int) myPaint.measureText(str);
		// Score is right-aligned 2 px from the edge using its measured width.
		c.drawText(str,m_nScreenWidth-nTemp-2,txtScoy,myPaint);
		if(GameFlag == 2)
		{
			c.drawARGB(160,0,0,0);
			rstDst.left = m_nScreenWidth-GoW;
			rstDst.top = 0;
			c.drawBitmap(bitGo,rstDst.left, rstDst.top,null);
		}
		else if(GameFlag == 3)
		{
			c.drawARGB(160,0,0,0);
			rstDst.left = m_nScreenWidth-ViW;
			rstDst.top = 0;
			c.drawBitmap(bitVi,rstDst.left, rstDst.top,null);
		}
		if(bHelp)
		{
			c.drawARGB(192,0,0,0);
			c.drawBitmap(bitDing, 0, 0, null);
			for(i=0;i<6;i++)
			{
				// Hired helpers get a highlight frame over their portrait.
				nTemp = myDJ[i];
				if(nTemp != -1)
				{
					c.drawBitmap(bitDingsel,rstHSel[i].left,rstHSel[i].top,null);
				}
			}
			if(HSelIndex != -1)
			{
				c.drawBitmap(bitPT,rstHSel[HSelIndex].left,rstHSel[HSelIndex].top,null);
				c.drawBitmap(bitKuang,Kuangx,Kuangy,null);
				myPaint.setARGB(255, 243, 222, 83);
				c.drawText("$:" + String.valueOf(myMoney),txtMx,txtMy,myPaint);
				int nx = txtX;
				int ny = txtY;
				txtPaint.setARGB(255, 0, 0, 0);
				c.drawText("当前等级",nx,ny,txtPaint);
				nTemp = myDJ[HSelIndex];
				// For an unhired helper, the next-level block shows level 1 stats with cost
				// mySJMoney[0], the same price that hiring charges. The buy button appears only
				// while fewer than four are hired.
				if(nTemp == -1)
				{
					ny += txtH + 2;
					c.drawText("等级:--",nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("攻击力:--",nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("攻击速度:--",nx,ny,txtPaint);
					if(nJZMax < 4)
						c.drawBitmap(bitCZ,rstCZ.left,rstCZ.top,null);
				}
				else
				{
					ny += txtH + 2;
					c.drawText("等级:" + String.valueOf(nTemp+1),nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("攻击力:" + String.valueOf(myHit[HSelIndex][nTemp]),nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("攻击速度:" + String.valueOf(mySpeed[HSelIndex][nTemp]),nx,ny,txtPaint);
					c.drawBitmap(bitSJ,rstCZ.left,rstCZ.top,null);
				}
				
				ny += txtH + 2 + txtH;
				c.drawText("下一等级",nx,ny,txtPaint);
				if(nTemp < 3)
				{
					ny += txtH + 2;
					c.drawText("等级:" + String.valueOf(nTemp+2),nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("攻击力:" + String.valueOf(myHit[HSelIndex][nTemp+1]),nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("攻击速度:" + String.valueOf(mySpeed[HSelIndex][nTemp+1]),nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("需要金钱:" + String.valueOf(mySJMoney[nTemp+1]),nx,ny,txtPaint);
				}
				else
				{
					ny += txtH + 2;
					c.drawText("等级:--",nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("攻击力:--",nx,ny,txtPaint);
					ny += txtH + 2;
					c.drawText("攻击速度:--",nx,ny,txtPaint);
				}
			}
			else
			{
				int nx = txtX;
				int ny = txtY;
				txtPaint.setARGB(255, 0, 0, 0);
				c.drawText("请选择家丁。",nx,ny,txtPaint);
			}
			for(i=0;i<6;i++)
			{
				if(myPao[i].bUse)
				{
					// A puff shows frame nFlag/2 and is removed after 10 drawn frames, covering
					// the 5-frame strip.
					rstSrc.left = (myPao[i].nFlag/2)*PaoW;
					rstSrc.right = rstSrc.left + PaoW;
					rstSrc.top = 0;
					rstSrc.bottom = PaoH;
					rstDst.left = myPao[i].cx - PaoW/2;
					rstDst.right = rstDst.left + PaoW;
					rstDst.bottom = myPao[i].cy + PaoW/2;
					rstDst.top = rstDst.bottom - PaoH;
					c.drawBitmap(bitPao,rstSrc,rstDst,null);
					myPao[i].nFlag++;
					if(myPao[i].nFlag > 9)
						myPao[i].bUse = false;
				}
			}
		}
		if(bGamePause)
		{
			c.drawARGB(192,0,0,0);
			String strm = "游戏暂停,单击继续...";
			myPaint.setARGB(255, 255, 255, 255);
			nTemp = (int) myPaint.measureText(strm);
			c.drawText(strm, (m_nScreenWidth-nTemp)/2, m_nScreenHeight/2, myPaint);
		}
	}

	private void RunCall()
	{
		int i;
		if(bGamePause)
			return;
		// The fan animates only on the menu and on the loss screen.
		if(bSel || GameFlag == 2)
		{
			FengNum++;
			FengNum %= 5;
		}
    	for(i=0;i<DRMaxNum;i++)
    	{
    		if(myDR[i].bUse)
    		{
    			// Types 0, 2 and 4 advance a 9-frame walk every frame. Types 1 and 3 advance a
    			// 5-frame walk every second frame, counted by nOrder2.
    			if(myDR[i].nFlag == 0 || myDR[i].nFlag == 2 || myDR[i].nFlag == 4)
    			{
        			myDR[i].nOrder++;
        			myDR[i].nOrder %= 9;
    			}
    			else if(myDR[i].nFlag == 1 || myDR[i].nFlag == 3)
    			{
    				myDR[i].nOrder2++;
    				if(myDR[i].nOrder2 > 1)
    				{
        				myDR[i].nOrder2 = 0;
    					myDR[i].nOrder++;
            			myDR[i].nOrder %= 5;
    				}
    			}
    		}
    	}

    	for(i=0;i<nJZMax;i++)
    	{
    		if(myJZ[i].nOrder != -1)
    		{
    			// Attack animation runs frames 0..3 once after each shot and then returns to idle
    			// (-1).
    			myJZ[i].nOrder++;
    			if(myJZ[i].nOrder > 3)
    				myJZ[i].nOrder = -1;
    		}
    	}
	}

	// Sorts enemy indices into myDRZ by ascending cy (drawing order)
	private int mySortDRZ()
	{
		int i,j,k,nTemp;
		for(i=0;i<DRMax;i++)
			myDRZ[i] = i;
		
		// Sorts all 30 slots, not just up to DRMaxNum, so sentinel rows of unused slots push them
		// to the end.
		for(i=0;i<DRMax-1;i++)
		{
			k = myDRZ[i];
			for(j=i+1;j<DRMax;j++)
			{
				nTemp = myDRZ[j];
				if(myDR[k].cy > myDR[nTemp].cy)
				{
					myDRZ[i] = myDRZ[j];
					myDRZ[j] = k;
					k = myDRZ[i];
				}
			}
		}

		return DRMax;
	}

	private int GetMincx()
	{
		int i,cx;
		// Starting bound is 10000 px, so any enemy on screen qualifies. The method returns -1 when
		// none is in use.
		cx = 10000;
		int nIndex = -1;
		for(i=0;i<DRMaxNum;i++)
		{
			if(myDR[i].bUse)
			{
				int nTemp = myDR[i].cx/100;
				if(cx > nTemp)
				{
					nIndex = i;
    				cx = nTemp;
				}
			}
		}

		return nIndex;
	}

	public void GamePause()
	{
		// TimerProc sees the flag and only polls once a second. A tap resumes play.
		bGamePause = true;
		if (myPlayer != null)
			myPlayer.pause();
	}
}
