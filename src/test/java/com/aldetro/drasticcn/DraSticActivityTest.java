package com.aldetro.drasticcn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** An NDS game opens the (stand-in) DraStic screen with that game, as FileUtils.open starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class DraSticActivityTest {
    @Test
    public void opensWithTheGamesPath() {
        Activity portal = Robolectric.buildActivity(Activity.class).setup().get();
        DraSticActivity.qidong(portal, "/sdcard/pujia/NDS/game.nds");
        Intent started = shadowOf(portal).getNextStartedActivity();
        Activity nds = Robolectric.buildActivity(DraSticActivity.class, started).setup().get();
        TextView shown = (TextView) ((ViewGroup) nds.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/pujia/NDS/game.nds", shown.getText().toString());
    }
}
