/*
 * Shows a swipeable series of slide images with one indicator per slide, choosing the series from
 * a slides case in the intent and the language stored in preferences. Case 10 is the full intro
 * and is used when the intent has no extras; cases 20, 30 and 40 are shorter parts of it. Each
 * series ends with an empty page whose drawable id is 0. Selecting that page starts the next
 * screen and finishes this one, and for cases 20, 30 and 40 it first records completion in
 * preferences. The rate-me flag is passed on in every case, and the game state string only in
 * cases 30 and 40.
 */
package gps.devineuf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import gps.devineuf.game.GameUtils;

public class FirstScreenActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * One indicator per adapter page, built by addIndicators and redrawn by onPageSelected;
     * slideCount holds their number.
     */
    private ImageView[] indicatorViews;
    private SharedPreferences prefs = null;
    private int slideCount;

    private LinearLayout indicatorLayout;

    ImagePagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * Drawables for the chosen series and language. The trailing 0 marks the empty last page whose
     * selection triggers navigation.
     */
    private int[] slideImageIds;

    // About game state
    private int slidesCase;
    private boolean rateMeConfigured;
    /**
     * Game state string from the intent, handed on to the game screens in cases 30 and 40.
     */
    private String gameState;

    // Creates indicators on top of the slide viewPager
    private void addIndicators() {
        // This must run after the adapter exists. Every indicator starts unselected, and then the
        // first is marked to match setCurrentItem(0).
        slideCount = adapter.getCount();
        indicatorViews = new ImageView[slideCount];
        for(int i=0; i < slideCount; i++){
            indicatorViews[i] = new ImageView(this);
            indicatorViews[i].setImageDrawable(getResources().getDrawable(R.drawable.rectengle_nonselect));

            LinearLayout.LayoutParams indicatorsParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorsParams.setMargins(4,0,4,0); // 4px on both sides
            indicatorLayout.addView(indicatorViews[i], indicatorsParams);
        }
        indicatorViews[0].setImageDrawable(getResources().getDrawable(R.drawable.rectengle_select));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_screen);

        // Figuring out which series of slides are to be shown (this activity is used several times in the game)
        if (getIntent().getExtras() != null) {
            // With extras, the case and an optional game state come from them.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Case 20 covers slides 0 to 2, case 30 slides 3 and 4, and case 40 slides 5 and
                // 6, each followed by the empty page.
                this.slidesCase = extras.getInt("slides_case_key");
                String mGameState = extras.getString("GameState");
                if (mGameState != null) {
                    this.gameState = mGameState;
                    Log.i("[CRASH_12]", "ActivityOrigin:" + extras.getString("ActivityOrigin"));
                    Log.i("[CRASH_12]", "GameState:" + this.gameState);
                }
            }
        } else {
            // Setting the case to ten, just to show the slides of the first screen:
            this.slidesCase = 10;
        }

        this.prefs = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
        // The language read from these preferences picks the French or English drawables; both
        // sets give each case the same length.
        boolean isFrench = GameUtils.isFrench(this.prefs);

        if (isFrench) {
            if (this.slidesCase == 10) {
                this.slideImageIds = new int[] {
                        R.drawable.intro_slide_0,
                        R.drawable.intro_slide_1,
                        R.drawable.intro_slide_2,
                        R.drawable.intro_slide_3,
                        R.drawable.intro_slide_4,
                        R.drawable.intro_slide_5,
                        R.drawable.intro_slide_6,
                        0 // The last slide is transparent.
                };
            } else if (this.slidesCase == 20) {
                this.slideImageIds = new int[] {
                        R.drawable.intro_slide_0,
                        R.drawable.intro_slide_1,
                        R.drawable.intro_slide_2,
                        0 // The last slide is transparent.
                };
            } else if (this.slidesCase == 30) {
                this.slideImageIds = new int[] {
                        R.drawable.intro_slide_3,
                        R.drawable.intro_slide_4,
                        0 // The last slide is transparent.
                };
            } else if (this.slidesCase == 40) {
                this.slideImageIds = new int[] {
                        R.drawable.intro_slide_5,
                        R.drawable.intro_slide_6,
                        0 // The last slide is transparent.
                };
            }
        } else {
            if (this.slidesCase == 10) {
                this.slideImageIds = new int[] {
                        R.drawable.intro_slide_en_0,
                        R.drawable.intro_slide_en_1,
                        R.drawable.intro_slide_en_2,
                        R.drawable.intro_slide_en_3,
                        R.drawable.intro_slide_en_4,
                        R.drawable.intro_slide_en_5,
                        R.drawable.intro_slide_en_6,
                        0 // The last slide is transparent.
                };
            } else if (this.slidesCase == 20) {
                this.slideImageIds = new int[] {
                        R.drawable.intro_slide_en_0,
                        R.drawable.intro_slide_en_1,
                        R.drawable.intro_slide_en_2,
                        0 // The last slide is transparent.
                };
            } else if (this.slidesCase == 30) {
                this.slideImageIds = new int[] {
                        R.drawable.intro_slide_en_3,
                        R.drawable.intro_slide_en_4,
                        0 // The last slide is transparent.
                };
            } else if (this.slidesCase == 40) {
                this.slideImageIds = new int[] {
                        R.drawable.intro_slide_en_5,
                        R.drawable.intro_slide_en_6,
                        0 // The last slide is transparent.
                };
            }
        }

        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.indicatorLayout = (LinearLayout) findViewById(R.id.count);

        // Defaults to false when the caller sent no flag; it goes to the adapter and to the next
        // screen.
        this.rateMeConfigured = getIntent().getBooleanExtra("isRateMeConfigured",false);
        this.adapter = new ImagePagerAdapter(this, this.slideImageIds, this.rateMeConfigured, this.slidesCase);

        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(0);
        // addIndicators comes after setAdapter because it sizes the indicators from the adapter's
        // count.
        this.viewPager.setOnPageChangeListener(this);
        addIndicators();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // When changing slides of the viewPager
    @Override
    public void onPageSelected(int position) {

        // Updating indicators:
        for(int i=0; i < slideCount; i++){
            // Every indicator is reset before the selected one is highlighted, so exactly one is
            // marked.
            indicatorViews[i].setImageDrawable(getResources().getDrawable(R.drawable.rectengle_nonselect));
        }
        indicatorViews[position].setImageDrawable(getResources().getDrawable(R.drawable.rectengle_select));
        //==================== Managing when last slide is shown =======================
        // (i.e. simulating the last slide screen has been smoothly
        // tap)
            Intent intent;
            // Each tested position is the last index of its series: 8 entries give 7 for case 10,
            // 4 entries give 3 for case 20, and 3 entries give 2 for cases 30 and 40. Any other
            // page returns without navigating.
            if (this.slidesCase == 10 && position == 7) {
                intent = new Intent(FirstScreenActivity.this, MainMenuActivity.class);
                intent.putExtra("isRateMeConfigured", this.rateMeConfigured);
            } else if (this.slidesCase == 20 && position == 3) {
                // commit writes synchronously, so the completion flag is saved before this
                // activity finishes.
                this.prefs = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("PREF_SLIDES_20", "COMPLETED");
                editor.commit();

                intent = new Intent(FirstScreenActivity.this, GameSettingsP1Activity.class);
                intent.putExtra("isRateMeConfigured", this.rateMeConfigured);
            } else if (this.slidesCase == 30 && position == 2) {
                this.prefs = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("PREF_SLIDES_30", "COMPLETED");
                editor.commit();

                intent = new Intent(FirstScreenActivity.this, GoActivity.class);
                intent.putExtra("isRateMeConfigured", this.rateMeConfigured);
                // ActivityOrigin carries this class's local name to the next screen.
                intent.putExtra("ActivityOrigin", getLocalClassName()); //FirstScreenActivity
                intent.putExtra("GameState", this.gameState);
            } else if (this.slidesCase == 40 && position == 2) {
                this.prefs = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("PREF_SLIDES_40", "COMPLETED");
                editor.commit();

                intent = new Intent(FirstScreenActivity.this, PlayerAnsweringQuestionActivity.class);
                intent.putExtra("ActivityOrigin", getLocalClassName());
                intent.putExtra("GameState", this.gameState);
                intent.putExtra("isRateMeConfigured", this.rateMeConfigured);
            } else return;
            // Finishing removes the slides from the back stack, so going back from the next screen
            // does not return here.
            startActivity(intent);
            this.finish();

    }

    // When pressing on the back button of the smartphone, returns to the main activity (only for the first-screen slides):
    @Override
    public void onBackPressed() {
        // Back leads to the main menu only for the intro series; for the other cases the press
        // does nothing and the slides stay open.
        if (this.slidesCase == 10) {
            GameUtils.switchActivity(this, MainMenuActivity.class);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

}
