/*
 * Locks the app behind either a PIN keypad or a 3x3 pattern grid, chosen by the stored lock type,
 * and unlocks according to which caller started it. onCreate loads settings and builds one of the
 * two layouts. PIN key presses flow through handlePinKey and checkPin. Pattern touches flow
 * through onTouchEvent, checkPatternHit and verifyPattern, while PatternView draws lines from node
 * state shared in patternNodes. A forgotten code can be reset with a mailed six-digit number or a
 * security answer, and the stored premium state decides whether a banner ad is added to the
 * layout.
 */
package com.common.srlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.common.srlock.custom.view.AutoResizeTextView;
import com.common.srlock.display.AppUtils;
import com.common.srlock.display.BackgroundImageHelper;
import com.common.srlock.event.LockStateEvent;
import com.common.srlock.list.ItemBounds;
import com.common.srlock.storage.LockDatabase;
import com.common.srlock.storage.PreferenceStore;
import com.common.srlock.util.AppDataBackground;
import com.common.srlock.util.Blowfish;
import com.common.srlock.util.Encryption;
import com.common.srlock.util.GMailSender;
import com.common.srlock.util.IabHelper;
import com.common.srlock.util.IabResult;
import com.common.srlock.util.Inventory;
import com.common.srlock.util.Purchase;
import com.common.srlock.widget.SRWidgetProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.greenrobot.eventbus.EventBus;

/**
 * All lock state lives in fields shared by the listeners below. loadSettings must run before any
 * other method, because it creates dbHelper and prefs, caches resources and reads the column keys
 * that the rest of the class compares against.
 */
public class LockActivity extends Activity
{
	Resources					resources;
	IabHelper					billingHelper;

	private EditText			pinInput;
	private LinearLayout		drawLayout;
	private RelativeLayout		circleLayout;
	private PatternView			patternView;
	private ImageView			pinBackground, patternBackground;
	private AdView				adView;

	// Preference settings variables(SQLite)
	Drawable					wallpaper;
	/**
	 * patternError stays true after a wrong pattern until the next node hit resets the grid.
	 * patternDrawing turns on the live line to the finger. dialogShowing stops onUserLeaveHint
	 * from finishing the activity while the recovery dialog is open.
	 */
	boolean						patternError, patternDrawing, hiddenPattern, dialogShowing = false;
	private String				lockType;
	/**
	 * Column names come from string resources; lockType is compared with pinTypeKey and
	 * patternTypeKey to pick which layout onCreate builds.
	 */
	String						pinTypeKey, patternTypeKey, emailColumn, questionColumn, answerColumn;
	private LockDatabase		dbHelper;
	private PreferenceStore		prefs;

	// PIN variables
	String						pin, encryptedPin;
	/**
	 * Maps key position to digit: key i enters pinOrder.get(i). The order is 0 to 9 unless the
	 * random PIN setting is on, in which case it is shuffled and the key labels are rewritten to
	 * match.
	 */
	ArrayList<Integer>			pinOrder;
	ProgressDialog				progressDialog;
	Button						emailButton;

	// Pattern variables
	private final int			patternSize			= 9;
	/**
	 * lineStartX is a raw global center, while lineStartY already has offsetY subtracted; onDraw
	 * subtracts offsetX only from the X value. touchX and touchY are the raw event coordinates.
	 */
	private float				lineStartX, lineStartY, touchX, touchY;
	/**
	 * Global top-left corner of drawLayout, set once by layoutListener and subtracted from global
	 * node centers to get PatternView coordinates.
	 */
	int							offsetY				= 0, offsetX = 0;
	private ImageView[]			patternParts		= new ImageView[patternSize];
	/**
	 * Per node: hit bounds, a dragging flag that blocks repeat hits, and an offset holding the
	 * 1-based number of the node a line is drawn to, or 0 for no line.
	 */
	private ItemBounds[]		patternNodes		= new ItemBounds[patternSize];
	/**
	 * Nodes in touch order as digits 1 to 9, e.g. "1235"; verifyPattern compares it with the
	 * decrypted stored pattern.
	 */
	private String				patternSequence		= "";

	/**
	 * setDefaultValues with false writes XML defaults only if they were never applied before, so
	 * values the user already chose are kept.
	 */
	private void loadSettings()
	{
		dbHelper = new LockDatabase(this);
		PreferenceManager.setDefaultValues(this, R.xml.setting, false);
		prefs = new PreferenceStore(this, getString(R.string.setting_preference));
		lockType = prefs.getDefaultString(R.string.setting_lock_type_list_key, "");
		resources = getResources();
		pinTypeKey = getString(R.string.db_password_col_1);
		patternTypeKey = getString(R.string.db_password_col_2);
		emailColumn = getString(R.string.db_password_col_3);
		questionColumn = getString(R.string.db_password_col_4);
		answerColumn = getString(R.string.db_password_col_5);
	}

	// ------------------------ Begin PIN Verification ------------------------

	private void handlePinKey(final int pressedButtonId)
	{
		final SpannableStringBuilder pinInputEditText = (SpannableStringBuilder) pinInput.getText();

		// Example: with a shuffled pinOrder starting [7, 2, ...], pressing pin_number_0 appends
		// "7" and pin_number_1 appends "2". The delete key removes one character and no digit is
		// added.
		switch (pressedButtonId)
		{
		case R.id.pin_number_0:
			pinInputEditText.append(String.valueOf(pinOrder.get(0)));
			break;
		case R.id.pin_number_1:
			pinInputEditText.append(String.valueOf(pinOrder.get(1)));
			break;
		case R.id.pin_number_2:
			pinInputEditText.append(String.valueOf(pinOrder.get(2)));
			break;
		case R.id.pin_number_3:
			pinInputEditText.append(String.valueOf(pinOrder.get(3)));
			break;
		case R.id.pin_number_4:
			pinInputEditText.append(String.valueOf(pinOrder.get(4)));
			break;
		case R.id.pin_number_5:
			pinInputEditText.append(String.valueOf(pinOrder.get(5)));
			break;
		case R.id.pin_number_6:
			pinInputEditText.append(String.valueOf(pinOrder.get(6)));
			break;
		case R.id.pin_number_7:
			pinInputEditText.append(String.valueOf(pinOrder.get(7)));
			break;
		case R.id.pin_number_8:
			pinInputEditText.append(String.valueOf(pinOrder.get(8)));
			break;
		case R.id.pin_number_9:
			pinInputEditText.append(String.valueOf(pinOrder.get(9)));
			break;
		case R.id.pin_delete_btn:
			editPinInput(1);
			break;
		}
	}

	// ------------------------ End PIN Verification ------------------------


	// ------------------------ Begin Pattern Verification ------------------------

	private void checkPatternHit(final int x, final int y)
	{
		// Scans all nine nodes. A node is taken once per attempt, because its dragging flag stays
		// set until showPatternError clears it. Example: sequence "1", touch node 3: the sequence
		// becomes "13", middlePatternNode(1, 3) is 2 and 2 is unused, so the sequence becomes
		// "123", node 2 links to 1 and node 3 links to 2.
		for (int i = 0; i < patternSize; i++)
		{
			if (patternNodes[i].bounds.contains(x, y) && (!patternNodes[i].isDragging()))
			{
				// After a wrong attempt the grid stays red; the first new hit clears it and starts
				// an empty sequence before this node is added.
				if (patternError) resetPattern();
				patternDrawing = true;
				final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.animator.touch_pattern);
				patternSequence = appendSequence(i + 1);
				// In hidden mode no touch animation is played, but the node is still recorded.
				if (!hiddenPattern) patternParts[i].startAnimation(animation);
				if (patternSequence.length() > 1)
				{
					// The node hit just before the newest one, read from the second-to-last digit.
					final int lastDigitInPattern = lastDigitOf(patternSequence);
					final int middleDigitInPattern = middlePatternNode(lastDigitInPattern, i + 1);
					final String middleNodeString = String.valueOf(middleDigitInPattern);

					// A skipped-over node is inserted only if it was not visited yet; a line
					// through an already used node just links the new node to the previous one.
					if (middleDigitInPattern != 0 && !patternSequence.contains(middleNodeString))
					{
						patternSequence = insertNodeInSequence(middleDigitInPattern);
						if (!hiddenPattern) patternParts[middleDigitInPattern - 1].startAnimation(animation);

						// Chains the lines: middle node to previous node, new node to middle node,
						// so onDraw draws both segments.
						patternNodes[middleDigitInPattern - 1].setOffset(lastDigitInPattern);
						patternNodes[i].setOffset(middleDigitInPattern);
						// The inserted middle node is marked as dragging so it cannot be hit again
						// in this attempt.
						patternNodes[middleDigitInPattern - 1].setDragging(true);
					}
					else
					{
						patternNodes[i].setOffset(lastDigitInPattern);
					}
				}
				// The live line starts at the newest node's center; Y is shifted into view
				// coordinates here, X later in onDraw.
				lineStartX = patternNodes[i].bounds.centerX();
				lineStartY = patternNodes[i].bounds.centerY() - this.offsetY;
				patternNodes[i].setDragging(true);
			}
		}
	}

	// ------------------------ End Pattern Verification ------------------------

	// ------------------------ Recycle image method ------------------------

	private void recycleBitmap(final Bitmap bitmap)
	{
		if (bitmap != null)
		{
			// Frees the pixel memory; the bitmap must not be drawn after this.
			bitmap.recycle();
			Log.w("Background", "Bitmap OK");
		}
	}

	private void recycleDrawable(final Drawable drawable)
	{
		// The drawable must be a BitmapDrawable; any other type makes the cast throw
		// ClassCastException.
		if (drawable != null) recycleBitmap(((BitmapDrawable) drawable).getBitmap());
	}

	private void recycleImage(final ImageView backgroundImage)
	{
		if (backgroundImage != null)
		{
			final Drawable drawable = backgroundImage.getDrawable();
			if (drawable != null)
			{
				// Detaches the drawable from the view before recycling, so the view never draws a
				// recycled bitmap.
				backgroundImage.setImageDrawable(null);
				recycleDrawable(drawable);
			}
		}
	}

	// ------------------------ End Recycle image method ------------------------

	private void setupPinLayout()
	{
		// The layout must be set before any findViewById below.
		setContentView(R.layout.activity_lock_pin);
		dbHelper.open();
		// The stored PIN is read from the PIN column and kept decrypted in pin, which checkPin
		// compares with the typed text on every key press.
		encryptedPin = dbHelper.selectPwText(new String[] { pinTypeKey });
		pin = Encryption.getDecryptString(encryptedPin);
		dbHelper.close();

		pinBackground = (ImageView) findViewById(R.id.pin_background);
		// Type 2 applies the system wallpaper, type 3 a gallery image; any other value keeps the
		// layout's own background.
		final int pinBackgroundImageType = prefs.getInt(R.string.lock_background_image_type, 2); // Default: System wallpaper

		switch (pinBackgroundImageType)
		{
		case 2: // Set SystemWallpaper
			if (wallpaper == null)
			{
				final Drawable systemWallpaper = getWallpaper();
				// Brightness defaults to 150 and scale to 0; both are stored as strings and parsed
				// with Integer.valueOf, which throws on non-numeric text.
				if (systemWallpaper != null) BackgroundImageHelper.apply(pinBackground, systemWallpaper, Integer.valueOf(prefs.getString(R.string.bright_value, "150")), Integer.valueOf(prefs.getString(R.string.scale_value, "0")), pinBackgroundImageType);
			}
			break;

		case 3: // Set gallery picture to background
			if (wallpaper == null)
			{
				final String path = prefs.getString(R.string.wallpaper, "");
				final int wallpaperWidth = prefs.getInt(R.string.wllpaper_width, 0);
				final int wallpaperHeight = prefs.getInt(R.string.wllpaper_height, 0);

				// An empty path means no gallery image was chosen, so nothing is decoded.
				if (!path.equals(""))
				{
					// Decoded using the saved width and height; a null result leaves the
					// background unchanged.
					final Bitmap background = AppDataBackground.decodeSampledBitmapFromFile(getApplicationContext(), path, wallpaperWidth, wallpaperHeight);
					if (background != null)
					{
						// Cached in wallpaper, so the wallpaper == null checks skip decoding again
						// within this activity instance.
						wallpaper = new BitmapDrawable(resources, background);
						BackgroundImageHelper.apply(pinBackground, wallpaper, Integer.valueOf(prefs.getString(R.string.bright_value, "150")), Integer.valueOf(prefs.getString(R.string.scale_value, "0")), pinBackgroundImageType);
					}
				}
			}
			break;

		default:
			break;
		}

		pinInput = (EditText) findViewById(R.id.pin_input_edit_text);
		// Hide soft keyboard & cursor
		pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Not focusable, so taps never open the soft keyboard; digits come only from the on-screen
		// keys.
		pinInput.setFocusable(false);

		// Click listener
		final Button forgotPassword = (Button) findViewById(R.id.pin_forgot_password);
		forgotPassword.setOnClickListener(pinClickListener);

		// Keys are found by the id names pin_number_0 through pin_number_9 and all share
		// pinClickListener.
		for (int i = 0; i < 10; i++)
			findViewById(resources.getIdentifier("pin_number_" + i, "id", getPackageName())).setOnClickListener(pinClickListener);

		pinOrder = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			pinOrder.add(i);

		if (prefs.getDefaultBoolean(R.string.setting_random_pin_key, false))
		{
			// After shuffling, each key's top and bottom labels are rewritten from
			// lock_number_<digit>_top and _bottom. The label on key i therefore shows
			// pinOrder.get(i), the same digit handlePinKey enters for that key.
			Collections.shuffle(pinOrder);

			for (int i = 0; i < 10; i++)
			{
				final int topTextId = resources.getIdentifier("pin_number_top_" + i, "id", getPackageName());
				final int topTextContent = resources.getIdentifier("lock_number_" + pinOrder.get(i) + "_top", "string", getPackageName());
				((AutoResizeTextView) findViewById(topTextId)).setText(getString(topTextContent));

				final int bottomTextId = resources.getIdentifier("pin_number_bottom_" + i, "id", getPackageName());
				final int bottomTextContent = resources.getIdentifier("lock_number_" + pinOrder.get(i) + "_bottom", "string", getPackageName());
				((AutoResizeTextView) findViewById(bottomTextId)).setText(getString(bottomTextContent));
			}
		}

		final ImageButton deleteBtn = (ImageButton) findViewById(R.id.pin_delete_btn);
		deleteBtn.setOnClickListener(pinClickListener);
		// A tap deletes one character and a long press clears the whole input.
		deleteBtn.setOnLongClickListener(pinLongClickListener);
	}

	private void setupPatternLayout()
	{
		setContentView(R.layout.activity_lock_ptn);
		// When hidden, node animations, error images and all lines are suppressed, but hits still
		// build the sequence.
		hiddenPattern = prefs.getDefaultBoolean(R.string.setting_hidden_pattern_key, false);

		// Fresh ItemBounds with empty bounds; they only become hittable after layoutListener fills
		// them.
		for (int i = 0; i < patternSize; i++)
			patternNodes[i] = new ItemBounds();

		patternView = new PatternView(getApplicationContext());
		drawLayout = (LinearLayout) findViewById(R.id.pattern_draw_layout);
		// PatternView is added to drawLayout, so its drawing coordinates are relative to
		// drawLayout. This is why offsetX and offsetY are taken from drawLayout.
		drawLayout.addView(patternView);

		patternBackground = (ImageView) findViewById(R.id.pattern_background);
		final int patternBackgroundImageType = prefs.getInt(R.string.lock_background_image_type, 2); // Default: System wallpaper

		switch (patternBackgroundImageType)
		{
		case 2: // Set SystemWallpaper
		{
			final Drawable systemWallpaper = getWallpaper();
			// Unlike the PIN layout, the system wallpaper is applied here without checking the
			// cached wallpaper field.
			if (systemWallpaper != null) BackgroundImageHelper.apply(patternBackground, systemWallpaper, Integer.valueOf(prefs.getString(R.string.bright_value, "150")), Integer.valueOf(prefs.getString(R.string.scale_value, "0")), patternBackgroundImageType);
			break;
		}

		case 3: // Set gallery picture to background
			if (wallpaper == null)
			{
				final String path = prefs.getString(R.string.wallpaper, "");
				final int wallpaperWidth = prefs.getInt(R.string.wllpaper_width, 0);
				final int wallpaperHeight = prefs.getInt(R.string.wllpaper_height, 0);

				if (!path.equals(""))
				{
					final Bitmap background = AppDataBackground.decodeSampledBitmapFromFile(getApplicationContext(), path, wallpaperWidth, wallpaperHeight);
					if (background != null)
					{
						wallpaper = new BitmapDrawable(resources, background);
						BackgroundImageHelper.apply(patternBackground, wallpaper, Integer.valueOf(prefs.getString(R.string.bright_value, "150")), Integer.valueOf(prefs.getString(R.string.scale_value, "0")), patternBackgroundImageType);
					}
				}
			}
			break;

		default:
			break;
		}

		((Button) findViewById(R.id.pattern_forgot_password)).setOnClickListener(pinClickListener);
		circleLayout = (RelativeLayout) findViewById(R.id.pattern_circle_layout);
		// Node positions are known only after layout, so their bounds are captured in
		// layoutListener rather than here.
		circleLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// patternParts must be filled now, because layoutListener reads every entry when the first
		// layout pass completes.
		findPatternParts();
	}

	// ------------------------ Begin Pattern Input class methods
	// ------------------------

	// Returns the node lying between two nodes of a straight line, or 0 if there is none
	private int middlePatternNode(final int lastNode, final int currentNode)
	{
		// The table matches a 3x3 grid numbered 1 to 9 row by row: 1 to 9 crosses 5, and 7 to 9
		// crosses 8. Node 5 has no case, because no straight line from the center skips a node, so
		// it returns 0, just like any adjacent pair.
		switch (lastNode)
		{
		case 1:
			if (currentNode == 7) return 4;
			else if (currentNode == 3) return 2;
			else if (currentNode == 9) return 5;
			break;

		case 2:
			if (currentNode == 8) return 5;
			break;

		case 3:
			if (currentNode == 1) return 2;
			else if (currentNode == 7) return 5;
			else if (currentNode == 9) return 6;
			break;

		case 4:
			if (currentNode == 6) return 5;
			break;

		case 6:
			if (currentNode == 4) return 5;
			break;

		case 7:
			if (currentNode == 1) return 4;
			else if (currentNode == 3) return 5;
			else if (currentNode == 9) return 8;
			break;

		case 8:
			if (currentNode == 2) return 5;
			break;

		case 9:
			if (currentNode == 1) return 5;
			else if (currentNode == 3) return 6;
			else if (currentNode == 7) return 8;
			break;
		}

		return 0;
	}

	private String insertNodeInSequence(final int nodeNumber)
	{
		final StringBuffer buffer = new StringBuffer();
		// Inserts the node before the last digit: "17" with node 4 becomes "147". The sequence
		// must not be empty.
		return buffer.append(patternSequence.substring(0, patternSequence.length() - 1))
				.append(nodeNumber)
				.append(patternSequence.substring(patternSequence.length() - 1, patternSequence.length()))
				.toString();
	}

	private String appendSequence(final int nodeNumber)
	{
		final StringBuffer buffer = new StringBuffer();
		// Adds the node at the end: "12" with node 5 becomes "125".
		return buffer.append(patternSequence).append(nodeNumber).toString();
	}

	private int lastDigitOf(final String patternSequence)
	{
		// Returns the second-to-last digit, e.g. "153" gives 5. It needs at least two digits,
		// which the length check in checkPatternHit guarantees.
		return Integer.valueOf(patternSequence.substring(patternSequence.length() - 2, patternSequence.length() - 1));
	}

	// ------------------------ End Pattern Input class methods
	// ------------------------

	View.OnClickListener	pinClickListener						= new View.OnClickListener()
																			{
																				@Override
																				public void onClick(final View v)
																				{
																					// Each digit key enters its mapped digit and then
																					// checks the whole input, so a correct PIN unlocks
																					// at once without a confirm key. Delete does not
																					// recheck. This listener is also attached to both
																					// forgot buttons, so one instance serves both
																					// layouts.
																					switch (v.getId())
																					{
																					case R.id.pin_number_0:
																						handlePinKey(R.id.pin_number_0);
																						checkPin();
																						break;
																					case R.id.pin_number_1:
																						handlePinKey(R.id.pin_number_1);
																						checkPin();
																						break;
																					case R.id.pin_number_2:
																						handlePinKey(R.id.pin_number_2);
																						checkPin();
																						break;
																					case R.id.pin_number_3:
																						handlePinKey(R.id.pin_number_3);
																						checkPin();
																						break;
																					case R.id.pin_number_4:
																						handlePinKey(R.id.pin_number_4);
																						checkPin();
																						break;
																					case R.id.pin_number_5:
																						handlePinKey(R.id.pin_number_5);
																						checkPin();
																						break;
																					case R.id.pin_number_6:
																						handlePinKey(R.id.pin_number_6);
																						checkPin();
																						break;
																					case R.id.pin_number_7:
																						handlePinKey(R.id.pin_number_7);
																						checkPin();
																						break;
																					case R.id.pin_number_8:
																						handlePinKey(R.id.pin_number_8);
																						checkPin();
																						break;
																					case R.id.pin_number_9:
																						handlePinKey(R.id.pin_number_9);
																						checkPin();
																						break;
																					case R.id.pin_delete_btn:
																						handlePinKey(R.id.pin_delete_btn);
																						break;
																					case R.id.pattern_forgot_password:
																						showForgotPatternDialog();
																						break;
																					case R.id.pin_forgot_password:
																						showForgotPinDialog();
																						break;
																					}
																				}
																			};

	View.OnLongClickListener	pinLongClickListener					= new View.OnLongClickListener()
																				{
																					@Override
																					public boolean onLongClick(final View v)
																					{
																						// Clears the whole input. Returning false leaves the
																						// long-press event unconsumed.
																						editPinInput(2);
																						return false;
																					}
																				};

	AdListener					adListener								= new AdListener()
																				{
																					@Override
																					public void onAdFailedToLoad(final int errorCode)
																					{
																					}

																					@Override
																					public void onAdLoaded()
																					{
																					}
																				};

	ViewTreeObserver.OnGlobalLayoutListener	layoutListener							= new ViewTreeObserver.OnGlobalLayoutListener()
																					{

																						@Override
																						public void onGlobalLayout()
																						{
																							// Runs after layout. drawLayout's global top-left
																							// becomes offsetX and offsetY, and each node view's
																							// global visible rect is copied into its bounds so
																							// touches can be hit-tested.
																							final Rect offsetViewBounds = new Rect();
																							drawLayout.getGlobalVisibleRect(offsetViewBounds);
																							offsetY = offsetViewBounds.top;
																							offsetX = offsetViewBounds.left;

																							for (int i = 0; i < patternSize; i++)
																							{
																								patternParts[i].getGlobalVisibleRect(patternNodes[i].bounds);
																							}

																							// Removed after the first pass, so later layouts
																							// keep the bounds measured the first time.
																							removeLayoutListener(circleLayout.getViewTreeObserver(), layoutListener);
																						}
																					};

	private void editPinInput(final int operation)
	{
		final SpannableStringBuilder pinInputEditText = (SpannableStringBuilder) pinInput.getText();
		// Operation 1 removes the last character and operation 2 clears all; any other value, or
		// empty input, changes nothing.
		final int cursorPosition = pinInputEditText.length();
		if (pinInputEditText.length() > 0) switch (operation)
		{
		case 1:// Delete last character
			pinInputEditText.delete(cursorPosition - 1, cursorPosition);
			break;
		case 2:// Delete all characters
			pinInputEditText.delete(0, pinInputEditText.length());
			break;
		}
	}

	@SuppressLint("NewApi")
	private static void removeLayoutListener(final ViewTreeObserver viewTreeObserver, final ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		// removeOnGlobalLayoutListener exists from API level 16, which the NewApi lint suppression
		// covers.
		if (viewTreeObserver != null) viewTreeObserver.removeOnGlobalLayoutListener(listener);
	}

	private boolean hasPassword()
	{
		// Only the PIN column is checked. An empty result means no lock was set up, and onCreate
		// then sends the user to SetPinActivity.
		dbHelper.open();
		final String password = dbHelper.selectPwNo(new String[] { pinTypeKey });
		dbHelper.close();
		return password.length() > 0;
	}

	private void checkPin()
	{
		final String input = pinInput.getText().toString();
		// Runs after each digit. A wrong input shorter than 8 characters is kept so typing can
		// continue; at 8 or more the field is cleared, so after eight wrong digits entry starts
		// over.
		if (pin.equals(input))
		{
			try
			{
				// The previousClass extra decides the outcome: the clear-data caller gets
				// RESULT_OK, and the widget caller turns locking off. If the extra is missing,
				// getStringExtra returns null and equals throws the NullPointerException handled
				// below. Any other extra value leaves the activity open.
				final String previousClass = getIntent().getStringExtra(getString(R.string.previousClass));
				if (previousClass.equals(getString(R.string.clear_data_activity)))
				{
					setResult(RESULT_OK);
					finish();
				}
				else if (previousClass.equals(getString(R.string.sr_widget_provider)))
				{
					// Posts the unlocked state, stores lock off, then redraws every
					// SRWidgetProvider widget with its off image before closing.
					EventBus.getDefault().post(new LockStateEvent(false));
					prefs.setDefaultBoolean(R.string.setting_lock_key, false);

					final AppWidgetManager widgetManager = AppWidgetManager.getInstance(getBaseContext());
					final int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(getBaseContext(), SRWidgetProvider.class));
					for (int i = 0; i < appWidgetIds.length; i++)
						widgetManager.updateAppWidget(appWidgetIds[i], buildWidgetViews(appWidgetIds[i]));
					Toast.makeText(getApplicationContext(), resources.getString(R.string.setting_lock_stop), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			catch (final NullPointerException ex)
			{
				// Reached when the intent has no previousClass extra: the lock opens
				// LockAppActivity instead.
				startActivity(new Intent(this, LockAppActivity.class));
				finish();
			}
		}
		else if (input.length() >= 8)
		{
			// Clear the input once it reaches the maximum length
			editPinInput(2);
		}
	}

	private void showForgotPinDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.retrieve_password_title);

		builder.setMessage(R.string.retrieve_password_forget_pin_msg);

		builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dbHelper.open();
				// Both values are only tested for emptiness: recovery opens if either an email
				// address or an answer is registered.
				final String emailAdress = dbHelper.selectPwNo(new String[] { emailColumn });
				final String recoveryAnswer = dbHelper.selectPwNo(new String[] { answerColumn });
				dbHelper.close();

				if (emailAdress.length() == 0 && recoveryAnswer.length() == 0) Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_no_registered), Toast.LENGTH_SHORT).show();
				else
					showRecoveryDialog();
			}
		});
		builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
			}
		});
		builder.show();
	}

	private void showRecoveryDialog()
	{
		// Set first so onUserLeaveHint will not finish the activity while the dialog is up; OK and
		// Cancel reset it.
		dialogShowing = true;
		// Firstly, get values from database
		dbHelper.open();
		final String emailAddress = dbHelper.selectPwText(new String[] { emailColumn });
		final String question = dbHelper.selectPwText(new String[] { questionColumn });
		final String encryptedAnswer = dbHelper.selectPwText(new String[] { answerColumn });
		// The answer is stored encrypted and decrypted here; the OK handler compares it with the
		// typed text exactly, case included.
		final String answer = Encryption.getDecryptString(encryptedAnswer);
		dbHelper.close();

		// One code per dialog; the same value is mailed and later compared, so reopening the
		// dialog makes a new code.
		final String authNumber = generateAuthCode();

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog;
		builder.setTitle(R.string.setting_retrieve_password_title);

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_retrieve_password, (ViewGroup) findViewById(R.id.dialog_retrieve_password_main));
		builder.setView(dialogView);

		final TextView emailText = (TextView) dialogView.findViewById(R.id.dialog_retrieve_password_email_text);
		final EditText emailEdit = (EditText) dialogView.findViewById(R.id.dialog_retrieve_password_email_edit);
		emailEdit.setText(emailAddress);
		// Email and question are shown read-only.
		emailEdit.setEnabled(false);
		emailButton = (Button) dialogView.findViewById(R.id.dialog_retrieve_password_email_button);

		emailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// No registered email, or no network, greys out and disables the send button for
				// the rest of this dialog.
				if (emailAddress.length() >= 1)
				{
					if (isNetworkAvailable())
					{
						sendAuthMail(emailAddress, getString(R.string.retrieve_password_request_auth_number_title), getString(R.string.retrieve_password_request_auth_number_msg) + " ", authNumber);
					}
					else
					{
						emailButton.setEnabled(false);
						emailButton.setBackgroundColor(Color.GRAY);
						Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_request_auth_number_fail), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					emailButton.setEnabled(false);
					emailButton.setBackgroundColor(Color.GRAY);
					Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_no_registered_email), Toast.LENGTH_SHORT).show();
				}
			}
		});

		final TextView authText = (TextView) dialogView.findViewById(R.id.dialog_retrieve_password_auth_text);
		final EditText authEdit = (EditText) dialogView.findViewById(R.id.dialog_retrieve_password_auth_edit);

		final TextView questionText = (TextView) dialogView.findViewById(R.id.dialog_retrieve_password_question_text);
		final EditText questionEdit = (EditText) dialogView.findViewById(R.id.dialog_retrieve_password_question_edit);
		questionEdit.setText(question);
		questionEdit.setEnabled(false);

		final TextView answerText = (TextView) dialogView.findViewById(R.id.dialog_retrieve_password_answer_text);
		final EditText answerEdit = (EditText) dialogView.findViewById(R.id.dialog_retrieve_password_answer_edit);

		final RadioGroup group = (RadioGroup) dialogView.findViewById(R.id.dialog_retrieve_password_r_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId)
			{
				// Option 1 shows the email and code fields, option 2 the question and answer;
				// until an option is checked, visibility comes from the layout.
				switch (checkedId)
				{
					case R.id.dialog_retrieve_password_r_group_1:
						emailText.setVisibility(View.VISIBLE);
						emailEdit.setVisibility(View.VISIBLE);
						emailButton.setVisibility(View.VISIBLE);
						authText.setVisibility(View.VISIBLE);
						authEdit.setVisibility(View.VISIBLE);
						questionText.setVisibility(View.GONE);
						questionEdit.setVisibility(View.GONE);
						answerText.setVisibility(View.GONE);
						answerEdit.setVisibility(View.GONE);
						break;
					case R.id.dialog_retrieve_password_r_group_2:
						emailText.setVisibility(View.GONE);
						emailEdit.setVisibility(View.GONE);
						emailButton.setVisibility(View.GONE);
						authText.setVisibility(View.GONE);
						authEdit.setVisibility(View.GONE);
						questionText.setVisibility(View.VISIBLE);
						questionEdit.setVisibility(View.VISIBLE);
						answerText.setVisibility(View.VISIBLE);
						answerEdit.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		});

		//--- Retrieving Cancel button
		builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialogShowing = false;
			}
		});

		//--- Retrieving OK button
		builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// Both paths call resetLock only on an exact string match; empty or wrong input
				// shows the same failure toast. With no option checked, OK does nothing but clear
				// dialogShowing.
				switch (group.getCheckedRadioButtonId())
				{
					case R.id.dialog_retrieve_password_r_group_1:
						if (authEdit.getText().toString().length() > 0)
						{
							if (authEdit.getText().toString().equals(authNumber)) resetLock();
							else
								Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_init_fail), Toast.LENGTH_SHORT).show();
						}
						else
							Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_init_fail), Toast.LENGTH_SHORT).show();
						break;
					case R.id.dialog_retrieve_password_r_group_2:
						if (answerEdit.getText().toString().length() > 0)
						{
							if (answerEdit.getText().toString().equals(answer)) resetLock();
							else
								Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_init_fail), Toast.LENGTH_SHORT).show();
						}
						else
							Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_init_fail), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
				dialogShowing = false;
			}
		});

		dialog = builder.create();
		dialog.show();
	}

	private void resetLock()
	{
		// Turns locking off, sets the lock type to "1", deletes the stored PIN and pattern and
		// clears the locked-app list, then opens SetPinActivity so a new code can be set. This
		// activity is not finished here.
		EventBus.getDefault().post(new LockStateEvent(false));
		prefs.setDefaultBoolean(R.string.setting_lock_key, false);
		prefs.setDefaultString(R.string.setting_lock_type_list_key, "1");

		dbHelper.open();
		dbHelper.deletePin(pinTypeKey);
		dbHelper.deletePin(patternTypeKey);
		dbHelper.clearLockApps();
		dbHelper.close();

		Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_init_success), Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, SetPinActivity.class));
	}

	private void findPatternParts()
	{
		for (int i = 0; i < patternSize; i++)
		{
			// Node views are found by the id names pattern_parts_1 through pattern_parts_9 and
			// stored at indexes 0 to 8.
			final int patternPartId = resources.getIdentifier("pattern_parts_" + (i + 1), "id", getPackageName());
			patternParts[i] = (ImageView) findViewById(patternPartId);
		}
	}

	private void showPatternError()
	{
		for (int i = 0; i < patternSize; i++)
		{
			// Nodes touched in this attempt get the error image, unless the pattern is hidden.
			if (patternNodes[i].isDragging())
			{
				if (!hiddenPattern) patternParts[i].setImageDrawable(resources.getDrawable(R.drawable.d_pattern_ng));
			}
			// Dragging is cleared on every node so each can be hit again, but offsets stay, so the
			// lines remain drawn in the error color until resetPattern.
			patternNodes[i].setDragging(false);
		}
		// The shared paint changes color, so every line PatternView draws next uses the error
		// color.
		patternView.setPaintColor(Color.parseColor(getString(R.color.pattern_ng)));
		patternError = true;
	}

	private void resetPattern()
	{
		for (int i = 0; i < patternSize; i++)
		{
			if (!hiddenPattern)
			{
				patternParts[i].setImageDrawable(resources.getDrawable(R.drawable.d_pattern_default_white));
				// Offsets are cleared inside the hidden check; in hidden mode onDraw draws no
				// lines anyway.
				patternNodes[i].setOffset(0);
			}
		}
		patternView.setPaintColor(Color.parseColor(getString(R.color.white)));
		// An empty sequence makes the next hit start a fresh attempt.
		this.patternSequence = "";
		patternError = false;
	}

	class PatternView extends View
	{
		/**
		 * One paint shared by every line; showPatternError and resetPattern switch its color.
		 */
		protected Paint	paint;

		public PatternView(final Context context)
		{
			super(context);
			initPaint();
		}

		protected void initPaint()
		{
			paint = new Paint();
			paint.setColor(Color.parseColor(getString(R.color.white)));
			paint.setStyle(Paint.Style.STROKE);
			// Round caps and joins give rounded line ends, and the width comes from a dimension
			// resource.
			paint.setStrokeWidth(resources.getDimension(R.dimen.pattern_stroke_width_white));
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}

		protected void setPaintColor(final int color)
		{
			paint.setColor(color);
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(final Canvas canvas)
		{
			// Each node with a nonzero offset draws a segment from its center to the linked node's
			// center, both shifted by offsetX and offsetY into view coordinates.
			if (!hiddenPattern)
			{
				for (int i = 0; i < patternSize; i++)
					if (patternNodes[i].getOffset() != 0)
					{
						final int linkedIndex = patternNodes[i].getOffset() - 1;
						canvas.drawLine(patternNodes[i].bounds.centerX() - offsetX, patternNodes[i].bounds.centerY() - offsetY, patternNodes[linkedIndex].bounds.centerX() - offsetX, patternNodes[linkedIndex].bounds.centerY()
								- offsetY, paint);
					}
				// The live segment runs from the newest node to the finger while drawing;
				// lineStartY was already shifted in checkPatternHit.
				if (patternDrawing) canvas.drawLine(lineStartX - offsetX, lineStartY, touchX - offsetX, touchY - offsetY, paint);
			}
		}
	}

	// ------------------------ Begin Pattern Verification ------------------------

	private boolean verifyPattern(final String patternInput)
	{
		// Decrypts the stored pattern with Blowfish and Blowfish.KEY; any listed crypto exception
		// counts as a mismatch, so a bad stored value simply fails verification.
		boolean verify = true;
		dbHelper.open();
		final String encryptedPattern = dbHelper.selectPwText(new String[] { getString(R.string.db_password_col_2) });
		dbHelper.close();
		try
		{
			final String pattern = Blowfish.decrypt(Blowfish.KEY, encryptedPattern);
			if (!pattern.equals(patternInput)) verify = false;
		}
		catch (InvalidKeyException | IllegalBlockSizeException | NoSuchAlgorithmException | UnsupportedEncodingException | BadPaddingException | NoSuchPaddingException e)
		{
			verify = false;
			e.printStackTrace();
		}
		return verify;
	}

	// ------------------------ End Pattern Verification ------------------------

	private void showForgotPatternDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.retrieve_password_title);

		builder.setMessage(R.string.retrieve_password_forget_pattern_msg);

		builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dbHelper.open();
				final String emailAdress = dbHelper.selectPwNo(new String[] { emailColumn });
				final String recoveryAnswer = dbHelper.selectPwNo(new String[] { answerColumn });
				dbHelper.close();

				if (emailAdress.length() == 0 && recoveryAnswer.length() == 0) Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_no_registered), Toast.LENGTH_SHORT).show();
				else
					showRecoveryDialog();
			}
		});
		builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
			}
		});
		builder.show();
	}

	//*********************** Begin Code Related With Recovering Password ************************

	private void showAd(final String type)
	{
		// A new AdView is built on each call and inserted into the layout's ad slot.
		adView = new AdView(getApplicationContext());
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("153C0C0CE7FCE55F027FDFEDA92108DB")
				.addTestDevice("257B3F248958803B7A49B31904F91BBA")
				.addTestDevice("3453B6698B5EB7F52104EEBBD1F7DBCC")
				.addTestDevice("68ACCDF4CC40138B3344DBF452D76A5F")
				.addTestDevice("4B001D07C6F0BA1F01C316CFF7BCDF48")
				.build();

		adView.loadAd(adRequest);
		adView.setAdListener(adListener);

		LinearLayout adLayout = null;

		// Type "1" uses the PIN layout's ad slot and "2" the pattern layout's slot; any other
		// value leaves adLayout null.
		switch (type)
		{
			case "1":
				adLayout = (LinearLayout) findViewById(R.id.pin_admob);
				break;
			case "2":
				adLayout = (LinearLayout) findViewById(R.id.pattern_admob);
				break;
		}

		assert adLayout != null;
		adLayout.addView(adView);
	}

	private boolean sendAuthMail(final String email, final String subject, final String msg, final String authNumber)
	{
		final GMailSender sender = new GMailSender("mailer@example.com", Encryption.getDecryptString("a504b62a8fc8430f69fce5071bae1e200d9b7ae53a6b77c8"));
		try
		{
			// A cancelable spinner shows while sending. authTimer closes it after five seconds,
			// and the catch block closes it at once on failure.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.retrieve_password_request_auth_number_loading));
			progressDialog.setCancelable(true);
			progressDialog.show();

			// The code is appended to the message body, e.g. message "Code: " plus "482913".
			sender.sendMail(subject,
					msg + authNumber,
					"support@example.com",
					email);

			// Started only after sendMail returns without throwing. The method returns true in
			// that case and false after a caught exception.
			new Thread(authTimer).start();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), getString(R.string.retrieve_password_request_auth_number_fail), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private String generateAuthCode()
	{
		final int min = 111111;
		final int max = 888889;
		// nextInt(888889) gives 0 to 888888; adding 111111 gives 111111 to 999999, always six
		// digits.
		final int authNumberInt = new SecureRandom().nextInt(max) + min;
		return String.valueOf(authNumberInt);
	}

	private Runnable	authTimer	= new Runnable()
										{
											@Override
											public void run()
											{
												try
												{
													// Sleeps 5000 ms on its own thread so the UI is not
													// blocked.
													Thread.sleep(5000);
												}
												catch (final InterruptedException ex)
												{
													Log.e("Runnable", "InterruptedException");
												}

												// Dialogs and views may only be changed on the UI
												// thread, so the result is posted there. It uses the
												// progressDialog and emailButton fields set by
												// sendAuthMail and showRecoveryDialog.
												runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														progressDialog.dismiss();
														// After one send the button is disabled, so each
														// dialog mails its code once.
														emailButton.setEnabled(false);
														emailButton.setBackgroundColor(Color.GRAY);
														Toast.makeText(
																getApplicationContext(),
																resources.getString(R.string.retrieve_password_request_auth_number_complete),
																Toast.LENGTH_SHORT)
																.show();
													}
												});

											}
										};

	private boolean isNetworkAvailable()
	{
		boolean isConnected = false;
		try
		{
			final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active; the resulting
			// NullPointerException is caught below and reported as not connected.
			final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			isConnected = activeNetworkInfo.isConnectedOrConnecting();
		}
		catch (final NullPointerException ex)
		{
			isConnected = false;
		}
		return isConnected;
	}

	//*********************** End Code Related With Recovering Password ************************

	@Override
	public void onBackPressed()
	{
		final Intent homeIntent = new Intent();
		homeIntent.setAction(Intent.ACTION_MAIN);
		// Opens the home screen as a new task, then super finishes this activity, so Back never
		// reveals what the lock covers.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);
		super.onBackPressed();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run first: hasPassword needs dbHelper and pinTypeKey.
		loadSettings();
		if (!hasPassword())
		{
			startActivity(new Intent(this, SetPinActivity.class));
			finish();
		}
		else
		{
			// Set layout according to setting_preference
			if (lockType.equals(pinTypeKey)) setupPinLayout();
			else if (lockType.equals(patternTypeKey)) setupPatternLayout();

			// Check if user has purchased the upgrade app Lifetime/Monthly/Yearly once the premium check date has expired
			if (AppUtils.isExpired(prefs.getString(R.string.premium_check_date, "")))
			{
				// Once the stored check date has expired, premium status is asked from billing
				// again; inventoryListener then stores it or shows the ad.
				initBilling();
			}
			else if (prefs.getString(R.string.premium_check_value, "").equals(""))
			{
				// Within the check period, an empty premium value means no purchase, so the ad is
				// shown for the current lock type.
				showAd(lockType);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// The ad view follows the activity lifecycle: paused, resumed and destroyed with it.
		if (adView != null) adView.destroy();
		if (pinBackground != null)
		{
			pinBackground.setImageDrawable(null);
			recycleImage(pinBackground);
		}
		if (patternBackground != null)
		{
			patternBackground.setImageDrawable(null);
			recycleImage(patternBackground);
		}
		if (drawLayout != null) drawLayout = null;
		if (patternView != null) patternView = null;

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (adView != null) adView.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (adView != null) adView.resume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// Only the pattern lock handles touches; PIN layouts return false here and rely on their
		// buttons.
		boolean isTouchEventHandled = false;
		if (lockType.equals(patternTypeKey))
		{
			touchX = event.getX();
			touchY = event.getY();

			// DOWN and MOVE both hit-test, so dragging across nodes adds them; each invalidate
			// redraws the live line to touchX and touchY.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				checkPatternHit((int) event.getX(), (int) event.getY());
				patternView.invalidate();
				break;

			case MotionEvent.ACTION_UP:
				// UP ends the live line and verifies the whole sequence; on success the outcome by
				// previousClass is the same as in checkPin.
				patternDrawing = false;
				patternView.invalidate();
				if (verifyPattern(patternSequence))
				{
					try
					{
						final String previousClass = getIntent().getStringExtra(getString(R.string.previousClass));
						if (previousClass.equals(getString(R.string.clear_data_activity)))
						{
							setResult(RESULT_OK);
							finish();
						}
						else if (previousClass.equals(getString(R.string.sr_widget_provider)))
						{
							EventBus.getDefault().post(new LockStateEvent(false));
							prefs.setDefaultBoolean(R.string.setting_lock_key, false);

							final AppWidgetManager widgetManager = AppWidgetManager.getInstance(getBaseContext());
							final int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(getBaseContext(), SRWidgetProvider.class));
							for (int i = 0; i < appWidgetIds.length; i++)
								widgetManager.updateAppWidget(appWidgetIds[i], buildWidgetViews(appWidgetIds[i]));
							Toast.makeText(getApplicationContext(), resources.getString(R.string.setting_lock_stop), Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					catch (final NullPointerException ex)
					{
						startActivity(new Intent(this, LockAppActivity.class));
						finish();
					}
				}
				else
				{
					// The sequence is kept after a failure; the next node hit clears it through
					// resetPattern.
					showPatternError();
				}
				break;
			}
			isTouchEventHandled = super.onTouchEvent(event);
		}
		return isTouchEventHandled;
	}

	//************* Begin Code Related With Widget Action Listener *************

	@SuppressLint("Recycle")
	private RemoteViews buildWidgetViews(final int appWidgetId)
	{
		// Builds the widget in its off state; tapping it broadcasts widget_click_action to
		// SRWidgetProvider.
		final RemoteViews updateViews = new RemoteViews(getBaseContext().getPackageName(), R.layout.widget);

		final Intent intent = new Intent(getApplicationContext(), SRWidgetProvider.class);
		intent.setAction(getString(R.string.widget_click_action));
		// The widget id is the request code, so each widget gets its own PendingIntent instead of
		// sharing one; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_main_layout, pendingIntent);

		// A local PreferenceStore with the same store name shadows the prefs field.
		final PreferenceStore prefs = new PreferenceStore(this, getString(R.string.setting_preference));
		final int widgetNumber = prefs.getInt(R.string.widget_number, 0);

		final TypedArray images = resources.obtainTypedArray(R.array.widget_off_image);
		// widget_number selects the image in widget_off_image; getResourceId returns 0 if that
		// index has no resource.
		updateViews.setImageViewResource(R.id.widget_image_view, images.getResourceId(widgetNumber, 0));
		// A TypedArray must be recycled after use.
		images.recycle();
		return updateViews;
	}
	//************** End Code Related With Widget Action Listener **************

	//*********************** Begin Code Related With Billing/IAP ************************

	private void initBilling()
	{
		// Setup is asynchronous. On success the three premium product ids are queried and
		// inventoryListener handles the result; a failed setup does nothing, so neither an ad nor
		// a new check date follows.
		billingHelper = new IabHelper(this, AppUtils.licenseKey);

		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(final IabResult result)
			{
				if (result.isSuccess())
				{
					if (billingHelper != null)
					{
						final ArrayList<String> stringList = new ArrayList<>();
						stringList.add(getString(R.string.buy_premium_upgrade_monthly));
						stringList.add(getString(R.string.buy_premium_upgrade_annually));
						stringList.add(getString(R.string.buy_premium_upgrade_lifetime));
						billingHelper.queryInventoryAsync(stringList, inventoryListener);
					}
				}
			}
		});
	}

	IabHelper.QueryInventoryFinishedListener	inventoryListener	= new IabHelper.QueryInventoryFinishedListener()
														{
															@Override
															public void onQueryInventoryFinished(final IabResult result, final Inventory inventory)
															{
																// Monthly, annual and lifetime are checked in that
																// order, and only the first one present is examined.
																// It sets the premium value when its package matches
																// and its purchase state is 0, the billing API's
																// purchased state. With none present, the value is
																// cleared and the ad shown. The check date is stored
																// after every query that did not fail.
																if (billingHelper != null && !result.isFailure())
																{
																	// Check for monthly membership upgrade
																	if (inventory.getPurchase(getString(R.string.buy_premium_upgrade_monthly)) != null)
																	{
																		final Purchase purchase = inventory.getPurchase(getString(R.string.buy_premium_upgrade_monthly));

																		final String packageName = purchase.getPackageName();
																		final String devicePackageName = getString(R.string.app_package_name);

																		if (packageName.equals(devicePackageName))
																		{
																			if (purchase.getPurchaseState() == 0) prefs.setString(R.string.premium_check_value, getString(R.string.buy_premium_chk_monthly));
																		}
																	}
																	else if (inventory.getPurchase(getString(R.string.buy_premium_upgrade_annually)) != null)
																	{
																		final Purchase purchase = inventory.getPurchase(getString(R.string.buy_premium_upgrade_annually));

																		final String packageName = purchase.getPackageName();
																		final String devicePackageName = getString(R.string.app_package_name);

																		if (packageName.equals(devicePackageName))
																		{
																			if (purchase.getPurchaseState() == 0) prefs.setString(R.string.premium_check_value, getString(R.string.buy_premium_chk_annually));
																		}
																	}
																	else if (inventory.getPurchase(getString(R.string.buy_premium_upgrade_lifetime)) != null)
																	{
																		final Purchase purchase = inventory.getPurchase(getString(R.string.buy_premium_upgrade_lifetime));

																		final String packageName = purchase.getPackageName();
																		final String devicePackageName = getString(R.string.app_package_name);

																		if (packageName.equals(devicePackageName))
																		{
																			if (purchase.getPurchaseState() == 0) prefs.setString(R.string.premium_check_value, getString(R.string.buy_premium_chk_lifetime));
																		}
																	}
																	else
																	{
																		prefs.setString(R.string.premium_check_value, "");
																		// Not yet purchasing ads removal
																		showAd(lockType);
																	}
																	prefs.setString(R.string.premium_check_date, AppUtils.currentDate());
																}
															}
														};

	//*********************** End Code Related With Billing/IAP ************************

	@Override
	protected void onUserLeaveHint()
	{
		// Called when the user leaves, for example with Home; the lock closes rather than staying
		// in the background. While the recovery dialog is open it is kept, so the dialog and its
		// generated code survive.
		if (!dialogShowing)
		{
			finish();
		}
	}
}
