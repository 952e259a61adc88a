/*
 * Shows the game rules screen: it sets the rules layout, gives the description a bold condensed
 * font and the title its own font, and sends the player to the main menu from the home button or
 * the back key.
 */
package gps.devineuf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gps.devineuf.game.GameUtils;

public class RulesActivity extends Activity {



	/**
	 * Replaces the default back behaviour so that back leads to the main menu, as the home button
	 * does.
	 */
	@Override
	public void onBackPressed() 
	{
		GameUtils.switchActivity(RulesActivity.this, MainMenuActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_rules);
		
		
		findViewById(R.id.bottom_menu_btn_home).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				  GameUtils.switchActivity(RulesActivity.this, MainMenuActivity.class);
			}
		});	
		
		
		// Fonts are set only after setContentView, because findViewById needs the inflated layout.
		Typeface roboto_b = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
		((TextView) findViewById(R.id.rules_page_description)).setTypeface(roboto_b);				
		
		//Deal with title font style
		Typeface fabiolo = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-semibold.ttf", this);
		
		((TextView) findViewById(R.id.top_page_title)).setTypeface(fabiolo);
	}
	
	
}
