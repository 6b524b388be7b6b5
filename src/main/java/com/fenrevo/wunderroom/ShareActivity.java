/*
 * Screen that hands a saved photo or movie URI to one of four sharing commands, or returns to the
 * main screen. Callers put the URI and movie flag into the starting intent with packIntent, and
 * createCommands reads the URI back, so the intent must come from packIntent. Each share command
 * gets the same parsed URI and this activity as its listener. A command reports through
 * onApplicationNotFound when its target package is missing.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.fenrevo.wunderroom.command.Command;
import com.fenrevo.wunderroom.command.ShareBaseCommand;
import com.fenrevo.wunderroom.command.ShareFacebookCommand;
import com.fenrevo.wunderroom.command.ShareInstagramCommand;
import com.fenrevo.wunderroom.command.ShareTumblrCommand;
import com.fenrevo.wunderroom.command.ShareTwitterCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares the saved photo or movie with one app, or goes back to the menu.
 */
public class ShareActivity extends BaseActivity implements ShareBaseCommand.OnCommandListener {
    private static final String EXTRA_STRING_SAVED_URI = "ShareActivity.EXTRA_STRING_SAVED_URI";
    private static final String EXTRA_BOOLEAN_IS_MOVIE = "ShareActivity.EXTRA_BOOLEAN_IS_MOVIE";

    @Override
    protected View initView() {
        return View.inflate(this, R.layout.activity_share, null);
    }

    @Override
    protected Map<Integer, Command> createCommands() {
        // Parsed once and shared by all four share commands; the extra must be present, as
        // packIntent puts it.
        final Uri uri = Uri.parse(getIntent().getStringExtra(EXTRA_STRING_SAVED_URI));
        return new HashMap<Integer, Command>() {{
            put(R.id.share_instagram, new ShareInstagramCommand(uri, ShareActivity.this));
            put(R.id.share_twitter, new ShareTwitterCommand(uri, ShareActivity.this));
            put(R.id.share_tumblr, new ShareTumblrCommand(uri, ShareActivity.this));
            put(R.id.share_facebook, new ShareFacebookCommand(uri, ShareActivity.this));
            // Opens MainActivity with CLEAR_TOP, so if MainActivity is already in the task the
            // activities above it are closed instead of stacking a new screen on top; finish()
            // then removes this screen as well.
            put(R.id.share_back_to_top, new AbstractCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    Intent intent = MainActivity.packIntent(new Intent(getApplicationContext(), MainActivity.class));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }};
    }

    @Override
    public void onApplicationNotFound(ShareBaseCommand sender) {
        // sender is the command that could not find its app, so the toast names that command's
        // package.
        Toast.makeText(this, sender.getPackageName() + " is not installed", Toast.LENGTH_SHORT).show();
    }

    public static Intent packIntent(Intent intent, Uri savedUri, boolean isMovie) {
        // Stored as a string so it travels as a plain extra; createCommands turns it back into a
        // Uri with Uri.parse.
        intent.putExtra(EXTRA_STRING_SAVED_URI, savedUri.toString());
        intent.putExtra(EXTRA_BOOLEAN_IS_MOVIE, isMovie);
        return intent;
    }
}
