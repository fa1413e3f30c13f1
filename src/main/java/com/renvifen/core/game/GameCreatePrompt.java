/*
 * Asks the user to confirm starting a game with a named player and, on OK, asks GameManager to
 * create it with a given listener. The default prompt chains two dialogs: if creation fails
 * because the game would be a duplicate, a second prompt with a duplicate warning appears, and its
 * OK calls createGame again with the same arguments. Both paths open a created game by starting a
 * game.VIEW intent carrying its id.
 */
package com.renvifen.core.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.yahtzee.R;

public class GameCreatePrompt
{
    private static final String TAG = GameCreatePrompt.class.getCanonicalName();

    private AlertDialog.Builder builder;

    /**
     * The message is built from the name; OK starts creation and reports to listener, while Maybe
     * later just cancels the dialog.
     */
    public GameCreatePrompt(Context c, String name, final Enums.StartContext startContext, final long userId, final LoadGameListener listener)
    {
        builder = new AlertDialogBuilder(c);
        builder.setMessage(Res.phrase(R.string.flow_create_game_prompt_x_name).put("name", name).format());
        builder.setPositiveButton(c.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                GameManager.createGame(userId, startContext, listener);
            }
        });
        builder.setNegativeButton(c.getString(R.string.maybe_later), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });
    }

    /**
     * Replaces the constructor's message; it takes effect only if called before show, since show
     * builds the dialog from the builder.
     */
    public void setMessage(CharSequence message)
    {
        builder.setMessage(message);
    }

    public void show()
    {
        builder.show();
    }

    public static GameCreatePrompt getConfirmDuplicatePrompt(final Context c, final long userId, String name, final Enums.StartContext startContext)
    {
        LoadGameListener onCreate = new LoadGameListener()
        {
            @Override
            public void onGame(String gameId)
            {
                Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
                intentBuilder.add("game.id", gameId);
                // If the context is a GameActivity, its startActivity override hands this
                // game.VIEW intent to onNewIntent instead of opening a new screen.
                c.startActivity(intentBuilder.toIntent());
            }

            // Failures of the second attempt are ignored, so after the duplicate prompt nothing
            // further is shown.
            @Override
            public void onFailure(FailureReason reason)
            {
            }
        };
        GameCreatePrompt onDuplicatePrompt = new GameCreatePrompt(c, name, startContext, userId, onCreate);
        onDuplicatePrompt.setMessage(Res.phrase(R.string.flow_create_game_prompt_duplicate_x_name).put("name", name).format());
        return onDuplicatePrompt;
    }

    public static GameCreatePrompt getDefaultCreatePrompt(final Context c, final long userId, String name, final Enums.StartContext startContext)
    {
        // Built up front and captured by the failure listener below, which shows it only when
        // reason.extra is the DUPLICATE reason; any other failure is dropped.
        final GameCreatePrompt onDuplicatePrompt = getConfirmDuplicatePrompt(c, userId, name, startContext);
        LoadGameListener onCreateNoDuplicate = new LoadGameListener()
        {
            @Override
            public void onGame(String gameId)
            {
                Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
                intentBuilder.add("game.id", gameId);
                c.startActivity(intentBuilder.toIntent());
            }

            @Override
            public void onFailure(FailureReason reason)
            {
                if (reason.extra == GameNotCreatedReason.DUPLICATE)
                {
                    onDuplicatePrompt.show();
                }
            }
        };
        return new GameCreatePrompt(c, name, startContext, userId, onCreateNoDuplicate);
    }
}
