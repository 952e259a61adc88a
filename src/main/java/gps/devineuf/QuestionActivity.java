package gps.devineuf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import gps.devineuf.game.GameUtils;
import gps.devineuf.game.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Shows one question with its ranked answers, a countdown and the team's colours, and adds the
 * chosen answers' points to the current team.
 */
public class QuestionActivity extends Activity implements OnClickListener{
	
	private boolean mFoundArray[];
	private int mCurTeamPlaying;
	private int mCurTeamColor;
	private int mCurQuestionScore;
	private int mCurTeamColorIndex;
	private int mQuestionAnswersScoresValues[];
	private int mQuestionAnswerIdsArray[];
	private int mCurQuestionId;
	private int mCurQuestionAnswerSlots;

	private boolean mPoisonedAnswerFound;

	private TextView mTimerTv;
	private ProgressBar mTimerBar;
	private long mTotalTimerRemaining;
	private int mTimerInitSeconds;
	private MediaPlayer mStartSound;
	
	private boolean mPaused = false;

	private SoundPlayer mSound;
	private int mBuzzerSoundId;
	private int mKotsanaSoundId;
	private MediaPlayer mCountdownSound;
				
	private boolean mAlertSoundPlayed;
	private boolean mCountdownSoundPlayed;
	
	private boolean mSoundOn;
	
	private SharedPreferences mPrefs = null;	

	//////////////////////////////////////
	// TEST VARIABLES for ADs
	boolean mAdsEnabled;
	boolean mFullScreenAds;
	
	////////////////
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        
        // Keeps the display awake while the timer runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        //Check for a recover state 
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			Log.i("[CRASH_12]","ActivityOrigin:"+extras.getString("ActivityOrigin"));
			Log.i("[CRASH_12]","GameState:"+extras.getString("GameState"));

			// When extras are present, the "GameState" extra must be non-null and hold at least
			// six ";;;"-separated parts, or the split or parts[5] throws before the layout is
			// filled.
			String [] parts = extras.getString("GameState").split(";;;", 6);
			Log.i("[CRASH_12]","string[5]"+parts[5]);
			
			// The shared GameState is replaced here, before any of the getInstance reads below.
			GameState.setInstance( this, new Gson().fromJson(parts[5], GameState.class) );
		}
        
		mPrefs = getSharedPreferences("PREF_FILE", MODE_PRIVATE); 		
		//////////////////////////////////////
		// TEST VARIABLES for ADs 
		
		mFullScreenAds=false;
		mAdsEnabled=GameState.getInstance().getNoAdsPurchased() || GameState.getInstance().getPremiumPurchased();
		// mFullScreenAds is false only when mAdsEnabled is true and getAdsOn is false.
		mFullScreenAds=!mAdsEnabled || (mAdsEnabled && GameState.getInstance().getAdsOn());

		Log.w("ADS_beta", "mFullScreenAds: "+mFullScreenAds);
		
		//Volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Sound ON/OFF
		mSoundOn=GameState.getInstance().getSoundOn();
		
		mCountdownSoundPlayed=false;
		mAlertSoundPlayed=false;
		
		
		// Started only with sound on; football mode picks the whistle instead of the jokers
		// sound.
		if(mSoundOn){
			if(GameState.getInstance().getFootballMode()){
				mStartSound=MediaPlayer.create(this, R.raw.sound6_whistle);
			}else{
				mStartSound=MediaPlayer.create(this, R.raw.sound3_jokers);
			}
			mStartSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mStartSound.start();
		}
		
		mCountdownSound=null;
		
		mPoisonedAnswerFound=false;
		//Check if current team has +2 joker or x2 joker activated
		if(GameState.getInstance().getTeams()[mCurTeamPlaying].getPlusTwoJoker())
		{
			Log.i("Jokers_2", "Joker +2 is Activated!");
		}
		if(GameState.getInstance().getTeams()[mCurTeamPlaying].getDoubleJoker())
		{
			Log.i("Jokers_2", "Joker x2 is Activated!");
		}
		
		mCurQuestionScore=0;
		//Get current question ID 
		mCurQuestionId = GameState.getInstance().getQuestionId();
		Log.i(">", "TEST_QUESTION: "+mCurQuestionId);
		//Get current question's number of Answers
		mCurQuestionAnswerSlots=9;
				
		mCurTeamPlaying=GameState.getInstance().getCurrentTeam();
		mCurTeamColorIndex=GameState.getInstance().getTeams()[mCurTeamPlaying].getColorIndex();
		// The team's colour index indexes team_colors, the clock icons and the header colours, so
		// these arrays must share the same order.
		mCurTeamColor=getResources().getIntArray(R.array.team_colors)[mCurTeamColorIndex];//get the color of the team from its colour index
		
		//Assign correct colors to title bar and to clock
		Resources res = getResources();
		TypedArray clockIcons = res.obtainTypedArray(R.array.question_page_clock_img_array);
		ImageView clockImg=(ImageView)findViewById(R.id.clock_img);
		
		clockImg.setImageResource(clockIcons.getResourceId(mCurTeamColorIndex, 0));
		// The TypedArray is recycled once the icon id has been read.
		clockIcons.recycle();
		
		//Set the title bar background color
        //Change background color of title, depending on which user is playing
		int mHeaderBgdColor=getResources().getIntArray(R.array.ad_hoc_question_top_bgd_colors)[mCurTeamColorIndex];
		findViewById(R.id.top_header_bgd).setBackgroundColor(mHeaderBgdColor);

		if(GameState.getInstance().getFootballMode()){
			//Also change the color of the footer
			findViewById(R.id.footer).setBackgroundResource(R.drawable.football_green_paper);
		}
		
        //Change the color of the progressbar
		PorterDuff.Mode mMode = PorterDuff.Mode.SRC_IN;
        ((ProgressBar) findViewById(R.id.timer_progress_bar)).getProgressDrawable().setColorFilter(
        		mCurTeamColor, mMode);

		// Get the question text
		TextView qstn = (TextView) findViewById(R.id.question);
		qstn.setText(GameState.getInstance().getQuestionText());

		ContentDatabase db = new ContentDatabase(this);

		ArrayList<GameState.Answer> answers = new ArrayList<GameState.Answer>();
		
		db.loadAnswers(mCurQuestionId, answers);

		// Sort the answers
		Collections.sort(answers, GameState.Answer.SCORE_DESC);
		
		// Populate the answers
		LinearLayout answersLayout = (LinearLayout) findViewById(R.id.layout_basic_container);
		// populateAnswers must run before the arrays are sized: it reports the special answer's
		// index and sets mPoisonedAnswerFound, which onClick reads later.
		int poisonedAnswerIndex = populateAnswers(answersLayout, answers);
		
		int answerSlots = mCurQuestionAnswerSlots;
		if(poisonedAnswerIndex != -1)
		{
			//Re-adjust the number of answers for the poison answer
			answerSlots=mCurQuestionAnswerSlots+1;
		}
		
		//Set the size for the mFoundArray array
		mFoundArray=new boolean[answerSlots];
		mQuestionAnswerIdsArray=new int[answerSlots];
		mQuestionAnswersScoresValues=new int[answerSlots];
		
		fillAnswerData(answerSlots, poisonedAnswerIndex, answers);
		
		//initialize the mFoundArray
		for(int i=0;i<mFoundArray.length;i++)
		{
			mFoundArray[i]=false;
		}

		/////////////////////////////////////////
		// Timer functionality

		mTimerInitSeconds = GameState.getInstance().getTimerSeconds();
		mTimerTv = ((TextView) findViewById(R.id.question_timer));
		mTimerBar = ((ProgressBar) findViewById(R.id.timer_progress_bar));


		mTimerTv.setText(String.valueOf(mTimerInitSeconds));
		mTimerBar.setMax(mTimerInitSeconds);

		mTotalTimerRemaining = mTimerInitSeconds * 1000;

		startCountdown(mTotalTimerRemaining);
		

		/////////////////////////////////////////
		// Set the appropriate fonts where needed

		Typeface roboto_b = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);

		qstn.setTypeface(roboto_b);
		((TextView) findViewById(R.id.question_timer)).setTypeface(roboto_b);
		
		//Set the timer's text color to be exactly the same as the corresponding
		//team's color.
		((TextView) findViewById(R.id.question_timer)).setTextColor(mCurTeamColor);

        OnClickListener bottomMenuButtonOptions = new OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()){

					// Home loads the last saved game before leaving for the main menu, as back
					// does.
					case R.id.bottom_menu_btn_home:
                        GameUtils.loadLastGame(QuestionActivity.this);
                        GameUtils.switchActivity(QuestionActivity.this, MainMenuActivity.class);
						break;
					case R.id.bottom_menu_btn_next:
					{
						Log.v("QUES ACTIV NEXT CLICK:", "AT THE VERY BEGINNING...!");

						// The question score is added to the team total here, so each Next press
						// adds it again.
						GameState state = GameState.getInstance();
						Team curTeam = state.getTeams()[mCurTeamPlaying];

						int answersSum = mCurQuestionScore;

						//Assign the team's turn score field to the mCurQuestionScore Field
						curTeam.setTurnScore(answersSum);
						curTeam.setScore(curTeam.getScore() + answersSum);

										
					    Log.v("QUES ACTIV NEXT CLICK:", "AT THE VERY BEGINNING2...!");
						Log.v("QUES ACTIV NEXT CLICK:", "AT THE VERY BEGINNING2bbbbbb...!");
						Log.v("QUES ACTIV NEXT CLICK:", "AT THE VERY BEGINNING3...!");
						
						// In sudden death, play always goes to the sudden death screen. Otherwise a
						// finished round with a tie at the top starts a new
						// round before sudden death; a single leader or an unfinished round shows
						// the scores.
						if(state.getSuddenDeath())
						{
							Log.v("QUES ACTIV NEXT CLICK:", "AT THE VERY BEGINNING44...!");
							GameUtils.switchActivity(QuestionActivity.this, SuddenDeathActivity.class);
						}
						else
						{
							boolean ended = GameUtils.isLastTurn();
							boolean tied = GameUtils.isTopScoreTied();
							
							Log.v("$%^&*&^^%&%$^^&&", "ended: " + ended + " ----- tie: " + tied);
							
							if(ended)
							{
								if (tied)
								{
									GameUtils.startNewRound(QuestionActivity.this, mPrefs);
									GameUtils.openActivityWithState(QuestionActivity.this,
											SuddenDeathActivity.class);
								}
								else
								{
									GameUtils.openActivityWithState(QuestionActivity.this,
											ScoresActivity.class);
								}
							}			
							else {
								GameUtils.openActivityWithState(QuestionActivity.this, ScoresActivity.class);
							}
						}
						break;
						}
					default:
						return;
				}
            }
        };

        findViewById(R.id.bottom_menu_btn_next).setOnClickListener(bottomMenuButtonOptions);
		findViewById(R.id.bottom_menu_btn_home).setOnClickListener(bottomMenuButtonOptions);
	}    
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();        
    }
    
	@Override
	public void onBackPressed() 
	{
		GameUtils.loadLastGame(this);
		GameUtils.switchActivity(this, MainMenuActivity.class);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Exceptions are printed and swallowed so the lifecycle call still completes.
		try {
				mSound.pause();
				
				// The countdown player is released here only while it plays; onStop releases it in
				// every case.
				if(mCountdownSound!=null){
					if(mCountdownSound.isPlaying()){
						mCountdownSound.stop();
						mCountdownSound.reset();
						mCountdownSound.release();
						mCountdownSound=null;
					}
				}
				
				// The start sound is released on the first pause, so it is not heard again until
				// the activity is created anew.
				if(mStartSound!=null){
					if(mStartSound.isPlaying()){
						mStartSound.stop();
					}
					mStartSound.reset();
					mStartSound.release();
					mStartSound = null;
				}
				
				markPaused();
				
	        } catch (Exception essdf) {
	        	
				essdf.printStackTrace();
			}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
				mSound.resume();			
				
				// Restart the timer with the remaining time
				resumeCountdown();
			
	        } catch (Exception essdf) {
				essdf.printStackTrace();  
			}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new SoundPlayer and sound ids are made on every start because onStop releases the
		// previous one.
		mSound = new SoundPlayer(2, this);
		mBuzzerSoundId = mSound.loadSound(R.raw.sound7b_buzzer);
		mKotsanaSoundId = mSound.loadSound(R.raw.sound9_kotsana);
		
		// Recreated only when onPause, onStop or the completion listener has released it.
		if(mCountdownSound==null){
			mCountdownSound=MediaPlayer.create(this, R.raw.sound7a_countdown);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			mSound.release();
			
			if (mCountdownSound != null) {
				if (mCountdownSound.isPlaying()) {
					mCountdownSound.stop();
				}
				mCountdownSound.reset();
				mCountdownSound.release();
				mCountdownSound=null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	public void onClick(View v) {
		
		// Row view ids double as indices into mFoundArray and mQuestionAnswersScoresValues, so a
		// row's id must equal its data slot; populateAnswers and fillAnswerData assign both with
		// the same shifting.
		int clickedAnswerIndex = v.getId();
		
		ViewGroup parentView = (ViewGroup) v.getParent();
		boolean isPoisonedJustClicked = false;
		
		// The poisoned answer is always the last child
		if(mPoisonedAnswerFound)
		{
			if(v.getId()==parentView.getChildAt(parentView.getChildCount()-1).getId())
			{
				isPoisonedJustClicked=true;
			}
		}
		
		
		
		//Check if the clicked on item has been already selected
		//If so then restore its initial text and background colour.
		//It also does the opposite actions if the item has not been yet selected 
		try {
			// Each click toggles a row, so mCurQuestionScore is always the sum of the selected
			// rows' values. Example: select 30 and 12 for 42, then deselect 30 for 12.
			if(!mFoundArray[clickedAnswerIndex]){
		
				if(isPoisonedJustClicked)
				{
					if(mSoundOn)
						mSound.play(mKotsanaSoundId);
				}
				
				//Change background color of item to Team's Color
				//to symbolize it as "selected"				
				v.setBackgroundColor(mCurTeamColor);
							
				//Change its text color too
				tintAnswer(v, getResources().getColor(R.color.answer_selected_text_color), isPoisonedJustClicked, R.drawable.grenade_selected);
				
				
				//Now we need to add its associated Score to mCurQuestionScore variable
				mCurQuestionScore+=mQuestionAnswersScoresValues[clickedAnswerIndex];
				//Also, mark the item in boolean array as selected...
				mFoundArray[clickedAnswerIndex]=true;
				
				Log.i("AnswersUIFix", "Selected Answer at ["+clickedAnswerIndex+"] -> "+mQuestionAnswersScoresValues[clickedAnswerIndex]);
				Log.i("AnswersUIFix", "Current Score: "+mCurQuestionScore);


			}else{
				//Change background color of item to original Color (none)
				//to show it as "unselected"
				v.setBackgroundColor(0x00000000);
				
				Log.v("Id: ", ""+v.getId());
				
				//Change its text color too, to show it as "unselected"
				if(isPoisonedJustClicked)
				{
					tintAnswer(v, getResources().getColor(R.color.answer_poisoned_unselected_text_color), true, R.drawable.grenade_unselected);
				}
				else
				{
					tintAnswer(v, getResources().getColor(R.color.answer_good_unselected_text_color), false, R.drawable.grenade_unselected);
				}
				
				//Now we need to substract its associated Score from mCurQuestionScore variable
				mCurQuestionScore-=mQuestionAnswersScoresValues[clickedAnswerIndex];
				
				//Also, mark the item in boolean array as non-selected...
				mFoundArray[clickedAnswerIndex]=false;

				Log.i("AnswersUIFix", "Current Score: "+mCurQuestionScore);
				
			}
		}
		catch(NumberFormatException ex){ //handle exception
			System.out.println("Could not parse "+ex);
		}
		
		Log.v("EIMAI MESA STHN: ", "ONCLICK TWRA:");
		Log.v("Variables here: ", "mFoundArray.length = "+mFoundArray.length);
		Log.v("Variables here: ", "CurTeamPlaying = "+mCurTeamPlaying);
		Log.v("Variables here: ", "mCurTeamColorIndex = "+mCurTeamColorIndex);
		Log.v("Variables here: ", "mCurTeamColor = "+mCurTeamColor);
		Log.v("Variables here: ", "mCurQuestionScore = "+mCurQuestionScore);
		Log.v("Variables here: ", "clickedAnswerIndex = "+clickedAnswerIndex);
		Log.v("Variables here: ", "isPoisonedJustClicked = "+isPoisonedJustClicked);			
		Log.v("Variables here: ", "parentView.getChildAt(0).getId() = "+parentView.getChildAt(0).getId());
		Log.v("Variables here: ", "parentView.getChildAt(1).getId() = "+parentView.getChildAt(1).getId());
		Log.v("Variables here: ", "parentView.getChildAt(2).getId() = "+parentView.getChildAt(2).getId());
		Log.v("Variables here: ", "parentView.getChildAt(3).getId() = "+parentView.getChildAt(3).getId());
		Log.v("Variables here: ", "parentView.getChildAt(4).getId() = "+parentView.getChildAt(4).getId());
		Log.v("Variables here: ", "parentView.getChildAt(5).getId() = "+parentView.getChildAt(5).getId());
		Log.v("Variables here: ", "parentView.getChildAt(6).getId() = "+parentView.getChildAt(6).getId());
		Log.v("Variables here: ", "parentView.getChildAt(7).getId() = "+parentView.getChildAt(7).getId());
		Log.v("Variables here: ", "parentView.getChildAt(8).getId() = "+parentView.getChildAt(8).getId());			
		
	}
	
    
	
	private void markPaused() {
		mPaused = true;
	}

	private void resumeCountdown() {
		mPaused = false;
		startCountdown(mTotalTimerRemaining);
	}


	/**
	 * Helper method to start the countdown timer.
	 * <p/>
	 * This can also be used to resume the timer after it has been paused, e.g.
	 * from <code>onResume</code>.
	 *
	 * @param millisInFuture The time interval from (approximately) now in the
	 *                       future till the timer should stop.
	 */
	private void startCountdown(long millisInFuture) {
		// Cleared first so the new timer is not cancelled on its first tick.
		mPaused = false;
        // Ticks every 100 ms. Example: with 30 initial seconds, 12,400 ms left shows "12" and sets
        // the bar to 18 of a maximum of 30.
        new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing only sets mPaused; the running timer cancels itself on its next tick.
                // mTotalTimerRemaining keeps the last tick's value, so resumeCountdown restarts
                // from there.
                if(mPaused) {
                    cancel();
                } else {
                	
                	mTotalTimerRemaining = millisUntilFinished;
                	long progress = mTotalTimerRemaining / 1000;
                	int timerSeconds = (int) progress;
                
                	if (Math.round(millisUntilFinished) != timerSeconds) {
                		int jointValue = mTimerInitSeconds - timerSeconds;

                		// Play the countdown sound when 10 seconds are left
                		if ( (timerSeconds==10) && mCountdownSound!=null && mSoundOn && !mCountdownSoundPlayed ) {
                			mCountdownSoundPlayed=true;
                			mCountdownSound.start();
                			mCountdownSound.setOnCompletionListener(new OnCompletionListener() {
        						
                				@Override
                				public void onCompletion(MediaPlayer mp) {
                					mCountdownSound.reset();
                					mCountdownSound.release();
                					mCountdownSound = null;
                				}
                			});
        					
                		}else if(mTotalTimerRemaining<200 && mSoundOn && !mAlertSoundPlayed) {
                			mAlertSoundPlayed=true;
                			mSound.play(mBuzzerSoundId);
                		}

                		mTimerBar.setProgress(jointValue);
                		mTimerTv.setText(String.format(Locale.US, "%d", timerSeconds));
                	}
                }
            }

            @Override
            public void onFinish() {


            }

        }.start();
	}

	
	/**
	 * Populate the answers container with the answers of the question
	 *
	 * @param ansLayout  the container object in the activity layout
	 * @param answerList the sorted list of answers
	 *
	 * @return the index within the answerList of the poison answer. Returns -1 if no
	 *         poison answer was specified.
	 */
	private int populateAnswers(LinearLayout ansLayout,
	                            ArrayList<GameState.Answer> answerList) {

		LayoutInflater inflater = getLayoutInflater();

		mPoisonedAnswerFound = false;

		//Typeface bold for numbers
		Typeface roboto_b = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
		int answerSlots = mCurQuestionAnswerSlots;
		int poisonIndex = -1;

        // Nine rows are shown, but finding the special answer raises answerSlots so one more list
        // entry is read. Example: special at sorted index 3 gives entries 0-2 ids 0-2, entries 4-9
        // ids 3-8, and the special row id 9, added last. The list needs nine entries, or ten with
        // a special one.
        for (int idx = 0; idx < answerSlots; idx++) {

	        View ans = inflater.inflate(R.layout.answer_row_layout, ansLayout, false);

	        // Answers after the poison one are shifted by one position
	        if(mPoisonedAnswerFound)	        	
	        {	
	        	ans.setId(idx-1);
	        }
	        else
	        {
	        	ans.setId(idx);
	        }
	        
	        Log.v("Qustion failing","curQuestionId="+mCurQuestionId);
	        Log.v("Qustion failing", "CURRENT ANSWER ID="+idx);	        
			
            GameState.Answer answer = answerList.get(idx);


            // The special answer is only detected among the first nine sorted entries. Its
            // inflated view is discarded here and a separate row is built after the loop.
            if (answer.isSpecial()) {
                mPoisonedAnswerFound=true;
                poisonIndex = idx;
                answerSlots++;
                continue;
            }
			
			//////Set Answers
			//Display the string
			TextView ansTv = (TextView) ans.findViewById(R.id.answer_string_textview);
			ansTv.setText(answer.getAnswer());
			//Set type style...
			ansTv.setTypeface(roboto_b);

			//Display the score value
			TextView scoreTv = (TextView) ans.findViewById(R.id.answer_points_textview);
			
			if (GameState.getInstance().getTeams()[mCurTeamPlaying].getPlusTwoJoker()) 
			{
				Log.i("AnswersUIFix", "Setting +2 to answers...");
				scoreTv.setText(answer.getScore() + " + 2");
			}
			else if(GameState.getInstance().getTeams()[mCurTeamPlaying].getDoubleJoker())
			{
				Log.i("AnswersUIFix", "Setting x2 to answers...");
				scoreTv.setText(answer.getScore() + " x 2");
				
			}
			else 
			{			
				scoreTv.setText(String.valueOf(answer.getScore()));
			}

			scoreTv.setTypeface(roboto_b);
			
			ansLayout.addView(ans);
	        //set on click listener to answer...
	        ans.setOnClickListener(this);
			
		}

		// The poison answer is added last
		if (mPoisonedAnswerFound) {
			View ans = inflater.inflate(R.layout.answer_row_layout, ansLayout, false);
			ans.setId(answerSlots - 1);
			
			GameState.Answer answer = answerList.get(poisonIndex);
			// This changes the shared answer object, so fillAnswerData and any later reader see
			// the minimum score for it.
			answer.setScore(GameState.getInstance().getMinScore());
			
			//Display the string
			TextView ansTv = (TextView) ans.findViewById(R.id.answer_string_textview);
			ansTv.setText(answer.getAnswer());
			ansTv.setTextColor(getResources().getColor(R.color.answer_poisoned_unselected_text_color));
			//Set type style...
			ansTv.setTypeface(roboto_b);

			ImageView imgcont=(ImageView)ans.findViewById(R.id.grenade_img);
			imgcont.setVisibility(View.VISIBLE);
						
			//Display the score value
			TextView scoreTv = (TextView) ans.findViewById(R.id.answer_points_textview);
			
			

			// Shows min + 2 with the +2 joker, min × 2 with the x2 joker, otherwise min. Example:
			// min 3 shows "5", "6" or "3".
			scoreTv.setText(String.valueOf(GameState.getInstance().getTeams()[mCurTeamPlaying].getPlusTwoJoker() ? (GameState.getInstance().getMinScore() + 2) : (GameState.getInstance().getTeams()[mCurTeamPlaying].getDoubleJoker() ? GameState.getInstance().getMinScore() * 2 : GameState.getInstance().getMinScore() )));
			
			scoreTv.setTextColor(getResources().getColor(R.color.answer_poisoned_unselected_text_color));			
			//Set type style...
			scoreTv.setTypeface(roboto_b);

			ansLayout.addView(ans);
	        //set on click listener to answer...
	        ans.setOnClickListener(this);
		}


		return poisonIndex;
	}

	private void fillAnswerData(int maxAnswers,
	                            int poisonIndex,
	                            ArrayList<GameState.Answer> answerList) {

		// No poison, everything goes normally
		if (poisonIndex == -1) {

			for (int idx = 0; idx < maxAnswers; idx++) 
			{

				mQuestionAnswerIdsArray[idx] = answerList.get(idx).getId();
				mQuestionAnswersScoresValues[idx] = answerList.get(idx).getScore();

				// Only the +2 case changes the stored value; the text set in populateAnswers is
				// display only.
				if(GameState.getInstance().getTeams()[mCurTeamPlaying].getPlusTwoJoker())
				{
					mQuestionAnswersScoresValues[idx] += 2;
				}
				
				Log.i("AnswersUIFix", "answer["+idx+"] -> "+mQuestionAnswersScoresValues[idx]+" pts");

			}

		} else {   // Poison present

			// Add the 'good' answers
			for (int idx = 0; idx < poisonIndex; idx++) {
				mQuestionAnswerIdsArray[idx] = answerList.get(idx).getId();
				mQuestionAnswersScoresValues[idx] = answerList.get(idx).getScore();

				if(GameState.getInstance().getTeams()[mCurTeamPlaying].getPlusTwoJoker())
				{
					mQuestionAnswersScoresValues[idx] += 2;
				}
				
				Log.i("AnswersUIFix", "answer["+idx+"] -> "+mQuestionAnswersScoresValues[idx]+" pts");
			}
			// i, the poison index is skipped because
			//  we need to push all the answers after that and add the poison at the end
			for (int idx = poisonIndex + 1; idx < maxAnswers; idx++) {
				mQuestionAnswerIdsArray[idx - 1] = answerList.get(idx).getId();
				mQuestionAnswersScoresValues[idx - 1] = answerList.get(idx).getScore();
				
				if(GameState.getInstance().getTeams()[mCurTeamPlaying].getPlusTwoJoker())
				{
					mQuestionAnswersScoresValues[idx - 1] += 2;
				}
				
				Log.i("AnswersUIFix", "answer["+(idx - 1)+"] -> "+mQuestionAnswersScoresValues[idx - 1]+" pts");
			}

			// Add poison answer at the end
			mQuestionAnswerIdsArray[maxAnswers - 1] = answerList.get(poisonIndex).getId();
			
			if(GameState.getInstance().getTeams()[mCurTeamPlaying].getPlusTwoJoker())
			{
				// The special answer's value is rebuilt from getMinScore, so its list score is not
				// used here.
				mQuestionAnswersScoresValues[maxAnswers - 1] =  (GameState.getInstance().getMinScore()+2);
			}
			else
			{
				mQuestionAnswersScoresValues[maxAnswers - 1] =  GameState.getInstance().getMinScore();
			}
			Log.i("AnswersUIFix", "answer["+(maxAnswers - 1)+"] -> "+mQuestionAnswersScoresValues[maxAnswers - 1]+" pts");
			
		}
	}

	/**
	 * The grenade image is swapped only for the special row; grenade is a drawable resource id.
	 */
	private void tintAnswer(View rowView, int textColor, boolean isPoisoned, int grenade) {

		//Set the textColor to the text on the answer and score
		((TextView) rowView.findViewById(R.id.answer_string_textview)).setTextColor(textColor);
		if(isPoisoned) {
			((ImageView) rowView.findViewById(R.id.grenade_img)).setImageDrawable(
					ContextCompat.getDrawable(this, grenade));
		}
		((TextView) rowView.findViewById(R.id.answer_points_textview)).setTextColor(textColor);
	}
	
}
