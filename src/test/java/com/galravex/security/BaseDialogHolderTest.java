/*
 * Opens a BaseDialogHolder on the launched game's top activity and checks that show writes the
 * message and title into the dialog's views. Each call is answered by one button, which closes the
 * dialog and passes one boolean to the callback.
 */
package com.galravex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galravex.security.view.BaseDialogHolder;

import org.cocos2dx.cpp.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogHolderTest {

    @Test
    public void showsItsMessageAndTellsWhichButtonClosedIt() {
        Game game = Game.launch();
        List<Boolean> answers = new ArrayList<>();
        BaseDialogHolder holder = new BaseDialogHolder(game.top());
        // answers::add records every callback value in the order the dialogs close, so the last
        // assertion expects true from tv_ok and then false from tv_cancel.
        holder.setDialogHolderCallback(answers::add);

        holder.show("账号将被注销", "提示");
        game.idle();
        assertTrue(holder.getDialog().isShowing());
        assertEquals("账号将被注销", ((TextView) game.view("tv_msg")).getText().toString());
        assertEquals("提示", ((TextView) game.view("titleTv")).getText().toString());
        game.view("tv_ok").performClick();
        assertFalse(holder.getDialog().isShowing());

        holder.show("再想想", "提示");
        game.idle();
        game.view("tv_cancel").performClick();
        assertFalse(holder.getDialog().isShowing());
        assertEquals(List.of(true, false), answers);
    }
}
