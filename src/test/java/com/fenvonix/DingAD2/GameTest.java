/*
 * Plays the game's menu and level activities under Robolectric, using native graphics so drawn
 * pixels can be read back. Input is synthesised as single ACTION_DOWN events at points in a
 * 480x320 design space, scaled by the view's m_nScreenWidth and m_nScreenHeight fields. Time moves
 * forward by idling the main looper. GameView state is read and forced through reflection, while
 * volume and unlocked levels are checked in the "com.fenvonix.Ding" shared preferences. The game
 * activity that startGame builds is kept in a field so closeGame can tear it down after each test.
 */
package com.fenvonix.DingAD2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obberix.MediationTest;

/**
 * The qualifiers fix the screen size, orientation and density that the game derives its scale
 * from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/** Taps a point given in the 480x320 design units, scaled as the view scaled them at its first size. */
	static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The +2 nudges each point two pixels in from the scaled spot, so a tap on a design-unit
		// boundary lands inside. If the fields held 800 and 480, tap(view, 300, 140) would land at
		// (502, 212). Only ACTION_DOWN is sent, and the looper is then idled so whatever the touch
		// posts runs before the caller checks state.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				x * width(view) / 480f + 2, y * height(view) / 320f + 2, 0);
		view.dispatchTouchEvent(down);
		ShadowLooper.idleMainLooper();
	}

	static int width(View view) {
		// The size comes from a private field by reflection, so renaming that field breaks every
		// tap and pixel check.
		return ReflectionHelpers.<Integer>getField(view, "m_nScreenWidth");
	}

	static int height(View view) {
		return ReflectionHelpers.<Integer>getField(view, "m_nScreenHeight");
	}

	static void idle(int millis) {
		// Advances the main looper clock by the given time and runs every task that falls due
		// within it.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The placeholder art is drawn through 4444 bitmaps, so colours are compared per channel. */
	static void assertColor(int expected, int actual) {
		// Checks blue, green and red one byte at a time (shifts 0, 8, 16) and ignores alpha,
		// allowing up to 0x10 difference per channel. For example, 0xff2f5a80 passes for
		// 0xff2a5d8f because the gaps are 5, 3 and 0xf. The failure message is the actual colour
		// in hex.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 0x11);
		}
	}

	private static SharedPreferences prefs(android.app.Activity a) {
		// The preferences file the game writes volume and level flags to; mode 0 is MODE_PRIVATE.
		return a.getSharedPreferences("com.fenvonix.Ding", 0);
	}

	@Test
	public void menuShowsItsButtons() {
		Ding ding = Robolectric.setupActivity(Ding.class);
		MainView menu = (MainView) ding.findViewById(R.id.myMain);
		Bitmap screen = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
		// The menu is drawn into an ARGB_8888 bitmap so its pixels can be read. The Start sample
		// uses design point (200, 300), scaled by the view's measured size.
		menu.draw(new Canvas(screen));
		// The menu background with its light Start button.
		assertColor(0xff2a5d8f, screen.getPixel(menu.getWidth() / 2, menu.getHeight() / 4));
		assertColor(0xfff0f0f0, screen.getPixel(200 * menu.getWidth() / 480, 300 * menu.getHeight() / 320));
	}

	@Test
	public void volumeDialogChangesWithinRangeAndSavesOnOk() {
		Ding ding = Robolectric.setupActivity(Ding.class);
		MainView menu = (MainView) ding.findViewById(R.id.myMain);
		tap(menu, 40, 260);			// Set
		// The menu acts on a tap only after a delay, as startOpensTheGame shows, so 300 ms of
		// looper time pass before bSet is checked.
		idle(300);
		assertTrue(menu.bSet);
		int vol = menu.g_nVol;
		for (int i = 0; i < 12; i++)
			tap(menu, 300, 140);	// +
		// Twelve presses of + end at 10, so the volume is capped there, and nothing is saved until
		// OK is pressed.
		assertEquals(10, menu.g_nVol);
		assertEquals(vol, prefs(ding).getInt("g_nVol", vol));
		tap(menu, 200, 200);		// OK
		assertFalse(menu.bSet);
		assertEquals(10, prefs(ding).getInt("g_nVol", -1));

		tap(menu, 40, 260);
		idle(300);
		for (int i = 0; i < 12; i++)
			tap(menu, 140, 140);	// -
		// Twelve presses of - end at 0. Leaving with Back closes the dialog without saving, so the
		// stored value stays 10.
		assertEquals(0, menu.g_nVol);
		ding.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.bSet);
		assertEquals(10, prefs(ding).getInt("g_nVol", -1));
	}

	@Test
	public void helpShowsTheChosenCharacterAndCloses() {
		Ding ding = Robolectric.setupActivity(Ding.class);
		MainView menu = (MainView) ding.findViewById(R.id.myMain);
		tap(menu, 340, 260);		// Help
		idle(300);
		assertTrue(menu.bHelp);
		tap(menu, 280, 160);		// the fifth character
		final List<String> lines = new ArrayList<String>();
		// The Canvas subclass records each drawText call instead of drawing, so the help text of
		// the chosen character can be compared as a list.
		menu.draw(new Canvas(Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
			}
		});
		assertEquals("[<丁小小>, 单人, 低伤害, 速度快]", lines.toString());
		tap(menu, 190, 260);		// return area
		assertFalse(menu.bHelp);

		tap(menu, 340, 260);
		idle(300);
		ding.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.bHelp);
	}

	@Test
	public void startOpensTheGame() {
		Ding ding = Robolectric.setupActivity(Ding.class);
		MainView menu = (MainView) ding.findViewById(R.id.myMain);
		tap(menu, 190, 260);		// Start
		// The Start tap launches nothing at once; DingGame starts only after 300 ms of looper
		// time.
		assertEquals(null, shadowOf(ding).getNextStartedActivity());
		idle(300);
		Intent started = shadowOf(ding).getNextStartedActivity();
		assertEquals(DingGame.class.getName(), started.getComponent().getClassName());
	}

	private ActivityController<DingGame> game;

	@After
	public void closeGame() {
		// The isDestroyed check skips games a test already destroyed, so no controller is
		// destroyed twice.
		if (game != null && !game.get().isDestroyed())
			game.pause().stop().destroy();
	}

	private GameView startGame() {
		game = Robolectric.buildActivity(DingGame.class).setup();
		return (GameView) game.get().findViewById(R.id.myGame);
	}

	private static int field(GameView view, String name) {
		return ReflectionHelpers.<Integer>getField(view, name);
	}

	private void pixelIs(GameView view, int color, int x, int y) {
		Bitmap screen = Bitmap.createBitmap(width(view), height(view), Bitmap.Config.ARGB_8888);
		// Calls the private DrawFace on a bitmap sized from the screen fields instead of drawing
		// the whole view. It then samples the design point scaled like tap, but without the +2.
		ReflectionHelpers.callInstanceMethod(view, "DrawFace", ReflectionHelpers.ClassParameter.from(Canvas.class, new Canvas(screen)));
		assertColor(color, screen.getPixel(x * width(view) / 480, y * height(view) / 320));
	}

	private static void back(android.app.Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void levelSelectHonoursTheSavedFlagsAndModeStartsTheLevel() {
		// The flag is written through a menu activity before the game starts, so the level screen
		// sees it when it is built.
		prefs(Robolectric.setupActivity(Ding.class)).edit().putBoolean("mySelEn2", true).commit();
		GameView view = startGame();
		pixelIs(view, 0xff40c040, 307 + 16, 39 + 25);	// level 0 is always open
		pixelIs(view, 0xff606060, 408 + 16, 39 + 25);	// level 1 is locked
		pixelIs(view, 0xff40c040, 307 + 16, 90 + 25);	// level 2 was saved open
		// Tapping a locked level must not open the mode choice that bSel2 marks.
		tap(view, 380, 60);			// the locked level 1
		assertFalse(view.bSel2);
		tap(view, 280, 100);		// level 2
		assertTrue(view.bSel2);
		back(game.get());			// Back cancels the mode choice
		assertFalse(view.bSel2);
		tap(view, 280, 100);
		// The faster mode starts stage 2 running (GameFlag 1) with bKill set and one enemy already
		// counted.
		tap(view, 250, 160);		// the faster mode
		assertEquals(1, field(view, "GameFlag"));
		assertEquals(2, field(view, "GameStage"));
		assertTrue(ReflectionHelpers.<Boolean>getField(view, "bKill"));
		assertEquals(1, field(view, "GameDRNum"));
	}

	private GameView playLevel0() {
		GameView view = startGame();
		tap(view, 280, 50);			// level 0
		tap(view, 140, 160);		// normal mode
		return view;
	}

	private void buy(GameView view, int who) {
		// The middle of the shop button, tapped on the screen, where the game drew it.
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				363 * width(view) / 480f, 289 * height(view) / 320f, 0));
		assertTrue(view.bHelp);
		// Shop slots sit three to a row, 90 design units apart from x = 190. Slots 0 to 2 are at y
		// = 60 and slots 3 to 5 at y = 165, so who = 4 taps (280, 165).
		tap(view, 190 + (who % 3) * 90, who < 3 ? 60 : 165);
		tap(view, 70, 260);			// buy or upgrade
		tap(view, 190, 260);		// close
		assertFalse(view.bHelp);
	}

	@Test
	public void playBuyShootScoreEarnAndUpgrade() throws Exception {
		GameView view = playLevel0();
		// A banner arrives over the top of the game, which keeps the whole screen.
		final View strip = game.get().findViewById(R.id.adLayout2);
		MediationTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return strip.getHeight() > 0;
			}
		});
		assertEquals(width(view), view.getWidth());
		assertEquals(height(view), view.getHeight());
		// Level 0 starts with 100 money. The first purchase of slot 0 costs all of it, so slot 1
		// is then refused.
		assertEquals(100, field(view, "myMoney"));
		// Vertical steps scale with the height, like every other vertical quantity.
		assertEquals(125 * height(view) / 320, ReflectionHelpers.<int[]>getField(view, "DRMoveDisy")[0]);
		buy(view, 0);
		assertEquals(0, field(view, "myMoney"));
		assertEquals(1, field(view, "nJZMax"));
		buy(view, 1);				// no money for a second one
		assertEquals(1, field(view, "nJZMax"));
		// A minute of looper time lets enemies appear and the placed unit score, earning at least
		// 10.
		idle(60000);
		assertTrue(field(view, "GameDRNum") > 0);
		assertTrue(field(view, "GameSco") > 0);
		int money = field(view, "myMoney");
		assertTrue(money >= 10);
		// With money forced to 250, buying slot 0 again upgrades it for 200, leaving 50 and
		// setting myDJ[0] to 1.
		ReflectionHelpers.setField(view, "myMoney", 250);
		buy(view, 0);
		assertEquals(50, field(view, "myMoney"));
		assertEquals(1, ReflectionHelpers.<int[]>getField(view, "myDJ")[0]);
	}

	@Test
	public void drawThreadOutlivesAFrameWithoutCanvas() throws Exception {
		GameView view = playLevel0();
		// Robolectric's surface holder hands out no canvas, as a device does once its surface is gone.
		view.surfaceCreated(view.getHolder());
		// The draw thread must still be alive 300 ms later even though every frame got no canvas.
		// surfaceDestroyed then ends it, and join waits up to one second.
		Thread draw = ReflectionHelpers.getField(view, "DraThread");
		Thread.sleep(300);
		assertTrue(draw.isAlive());
		view.surfaceDestroyed(view.getHolder());
		draw.join(1000);
	}

	@Test
	public void losingOffersReplay() {
		GameView view = playLevel0();
		ReflectionHelpers.setField(view, "myHP", 1);
		// The loop idles one second at a time, at most 600 times, until GameFlag leaves 1; with HP
		// forced to 1 the game must reach the lost state, 2.
		for (int i = 0; i < 600 && field(view, "GameFlag") == 1; i++)
			idle(1000);
		assertEquals(2, field(view, "GameFlag"));
		pixelIs(view, 0xfff0f0f0, 400, 130);	// the replay button on the lost screen
		tap(view, 400, 130);
		assertEquals(1, field(view, "GameFlag"));
		assertEquals(100, field(view, "myHP"));
	}

	@Test
	public void clearingUnlocksAndSavesTheNextLevelAndContinues() {
		GameView view = playLevel0();
		buy(view, 0);
		// A score of 6001 with one unit bought ends level 0 as cleared (GameFlag 3) and saves
		// mySelEn1. Continuing starts stage 1 with an end score of 20000.
		ReflectionHelpers.setField(view, "GameSco", 6001);
		for (int i = 0; i < 600 && field(view, "GameFlag") == 1; i++)
			idle(1000);
		assertEquals(3, field(view, "GameFlag"));
		assertTrue(prefs(game.get()).getBoolean("mySelEn1", false));
		tap(view, 410, 190);		// continue
		assertEquals(1, field(view, "GameFlag"));
		assertEquals(1, field(view, "GameStage"));
		assertEquals(20000, field(view, "GameEndSco"));
	}

	@Test
	public void pauseResumeAndExitDialog() throws Exception {
		GameView view = playLevel0();
		// The shadow media info gives "bg" a 60-second length so the player can be prepared and
		// started. It is then injected into the game so pause and resume can be checked on its
		// state.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("bg"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer music = new MediaPlayer();
		music.setDataSource("bg");
		music.prepare();
		music.start();
		ReflectionHelpers.setField(view, "myPlayer", music);
		game.pause();
		assertTrue(view.bGamePause);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
		int enemies = field(view, "GameDRNum");
		// While paused, 30 s of looper time must leave the enemy count unchanged.
		idle(30000);
		assertEquals(enemies, field(view, "GameDRNum"));
		back(game.get());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button dismisses the exit dialog but leaves both the game and the music
		// paused.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(view.bGamePause);	// still paused, and so is the music
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());

		game.resume();
		((ShadowViewRootImpl) Shadow.extract(view.getRootView().getParent())).callWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		tap(view, 10, 10);
		assertFalse(view.bGamePause);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
		idle(30000);
		assertTrue(field(view, "GameDRNum") > enemies);

		back(game.get());
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		enemies = field(view, "GameDRNum");
		// An open exit dialog freezes the count even without a pause, and dismissing it lets
		// enemies spawn again.
		idle(30000);
		assertEquals(enemies, field(view, "GameDRNum"));	// frozen behind the dialog
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(30000);
		assertTrue(field(view, "GameDRNum") > enemies);

		ReflectionHelpers.setField(view, "myPlayer", null);	// as when the music did not load
		back(game.get());
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// With no player set, the positive button must still finish the activity. The controller
		// is destroyed here, so closeGame skips it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.get().isFinishing());
		game.pause().stop().destroy();
	}
}
