/*
 * Base screen that maps clickable view ids to Command objects and runs them on click. onCreate
 * builds the layout through initView, takes the commands from createCommands, adds default back
 * and help commands, hides the save button when no command claims it, and binds one shared click
 * listener. Pause, resume and destroy are forwarded to every command. Activity results go to
 * listeners keyed by request code; only those codes survive state saving, and
 * queryOnActivityResultListener rebuilds the listeners. Activity switches and finishing are done
 * with no transition animation unless one is asked for.
 */
package com.fenrevo.wunderroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import com.fenrevo.wunderroom.command.Command;
import com.fenrevo.wunderroom.dialog.ProgressDialog;
import com.fenrevo.wunderroom.exception.ObbNotMountedException;

import java.util.HashMap;
import java.util.Map;

import jp.co.velvirix.util.Logger;

public class BaseActivity extends Activity {
	/**
	 * getClass() gives the runtime subclass, so logs carry the concrete screen's name.
	 */
	private final String MY_NAME = getClass().getName();
	protected final String TAG() {
		return MY_NAME;
	}

    /**
	 * コマンドを実行するメソッド
	 * @param id 実行するコマンドのViewのId
	 */
	protected void executeCommand(final int id) {
		// Ids with no registered command are logged and ignored.
		Command command = commandMap.get(id);
		if (command == null) {
			Logger.d(TAG(), "unknown command: [%d]", id);
		} else {
			try {
				Logger.d(TAG(), "try command:[%s]", command.getName());
				command.execute(BaseActivity.this);
			} catch (Exception e) {
				Logger.e(TAG(), e, "command error");
				// The default handler rethrows as a RuntimeException, so a failing command crashes
				// the screen unless a subclass overrides onCommandError.
				onCommandError(e, command);
			}
		}
	}

	private Map<Integer, Command> commandMap;

    protected void onCreated() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG(), "onCreate");

		super.onCreate(savedInstanceState);

        View view;
        try {
            // Subclasses throw when OBB assets are not mounted; the screen then closes before any
            // content or commands are set up.
            view = initView();
        } catch (ObbNotMountedException e) {
            finish();
            return;
        }
		setContentView(view);

		// Runs after setContentView, so subclasses can find views of the layout while building
		// their commands.
		commandMap = createCommands();
		if (commandMap == null) {
			commandMap = new HashMap<Integer, Command>();
		}
		/* back コマンドが存在しない場合、入れる */
		if (!commandMap.containsKey(R.id.header_back)) {
			commandMap.put(R.id.header_back, new BackCommand());
		}

		/* help コマンドが存在しない場合、入れる */
		if (!commandMap.containsKey(R.id.header_help)) {
			commandMap.put(R.id.header_help, new TutorialCommand());
		}

		// INVISIBLE rather than GONE keeps the header layout in place.
		if (!commandMap.containsKey(R.id.header_save)) {
			View saveView = view.findViewById(R.id.header_save);
			if (saveView != null) {
				saveView.setVisibility(View.INVISIBLE);
			}
		}

		for (Map.Entry<Integer, Command> entry : commandMap.entrySet()) {
			final int id = entry.getKey().intValue();
			final Command command = entry.getValue();
			Logger.d(TAG(), "command = [%d, %s]", id, command.getName());
			// A missing view is only logged; its command stays in the map and can still be run by
			// executeCommand.
			final View targetView = findViewById(id);
			if (targetView == null) {
				Logger.w(TAG(), "command not found...");
			} else {
				targetView.setOnClickListener(onCommandClickListener);
			}
		}
        onCreated();
	}
	/**
	 * @param e 発生したCommandの例外
	 * @param command 発生したCommand
	 */
	protected void onCommandError(Exception e, Command command) {
		throw new RuntimeException(e);
	}
	/**
	 * @param e 発生したCommandの例外
	 * @param id 発生したCommandのViewId
	 */
	protected void onCommandError(Exception e, int id) {
		// If the id has no command, the handler receives null.
		onCommandError(e, commandMap.get(id));
	}

	/**
	 * {@link #onCreate(Bundle)}内で呼ばれ、コマンドを登録を行う。
	 * ここにXMLからボタン等をロードして状態の回復等を行うCommandを登録してもいい
	 * @return 生成したコマンド。nullを返すとback/helpコマンドのみがデフォルトで登録される
	 */
	protected Map<Integer, Command> createCommands() {
		return null;
	}
	protected final Map<Integer, Command> getCommands() {
		return commandMap;
	}

	/**
	 * idに対応するコマンドを取得する。
	 * @param id コマンドのViewのId
	 * @return コマンド。存在しない場合はnull
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Command> T getCommand(final int id) {
		return (T)commandMap.get(id);
	}
	/**
	 * idに対応するコマンドを削除する。
	 * @param id コマンドのViewのId
	 */
	protected void removeCommand(final int id) {
		// Releases the command and unbinds its view, so a later click on that view does nothing.
		Command command = commandMap.remove(id);
		if (command != null) {
			command.release(this);
		}
		final View targetView = findViewById(id);
		if (targetView != null) {
			targetView.setOnClickListener(null);
		}
	}

	/**
	 * {@link #onCreate(Bundle)}内でsetContentViewに渡すViewを生成する。
	 * 各種Viewの取得などを行う
	 */
	protected View initView() throws ObbNotMountedException {
        // Subclasses return the root view that is passed to setContentView.
        return null;
    }


	@Override
	protected void onPause() {
		Logger.d(TAG(), "onPause");
		
		// Commands are paused before super.onPause, and are resumed below after super.onResume.
		for (Map.Entry<Integer, Command> entry : commandMap.entrySet()) {
			final Command command = entry.getValue();
			command.onActivityPause(this);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.d(TAG(), "onResume");
		
		super.onResume();
		
		for (Map.Entry<Integer, Command> entry : commandMap.entrySet()) {
			final Command command = entry.getValue();
			command.onActivityResume(this);
		}
	}

	@Override
	protected void onDestroy() {
		Logger.d(TAG(), "onDestroy");
		// The map is null when initView threw and onCreate returned early.
		if (commandMap != null) {
			for (Map.Entry<Integer, Command> entry : commandMap.entrySet()) {
				final Command command = entry.getValue();
				command.release(this);
			}
		}

		super.onDestroy();
	}
	private View.OnClickListener onCommandClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			executeCommand(v.getId());
		}
	};
	
	/**
	 * Inner, non-static classes, so commands built here can call the enclosing activity's methods;
	 * lifecycle hooks default to doing nothing.
	 */
	protected abstract class AbstractCommand extends Command {
		public void onActivityPause(BaseActivity activity) {}
		public void onActivityResume(BaseActivity activity) {}
		public void release(BaseActivity activity) {}
	}
	protected class BackCommand extends AbstractCommand {

		@Override
		public void execute(BaseActivity activity) {
			// Calls the enclosing activity's finish, which closes the screen with no animation.
			finish();
		}
	}
	protected class TutorialCommand extends AbstractCommand {

		@Override
		public void execute(final BaseActivity activity) {
			// Goes through the overridden startActivity, so the tutorial opens with no transition.
			final Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
			startActivity(intent);
		}
	}

    public static interface OnActivityResultListener {
        boolean onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data);
        boolean containsRequest(int requestCode);
    }

    /**
     * One listener per request code; appending an existing code replaces its listener.
     */
    private SparseArrayCompat<OnActivityResultListener> onActivityResultListenerMap = new SparseArrayCompat<OnActivityResultListener>();
    public void addOnActivityResultListener(OnActivityResultListener listener, int requestCode) {
        onActivityResultListenerMap.append(requestCode, listener);
    }
    public void removeOnActivityResultListener(int activityRequestCode) {
        onActivityResultListenerMap.remove(activityRequestCode);
    }

    public final static int REQ_CAMERA = 1100;

    /**
     * Request codes matched against the listener map in onActivityResult.
     */
    public final static int REQ_SELECT_PHOTO = 1000;
    public final static int REQ_SELECT_STAMP = 2000;
    public final static int REQ_SELECT_BGCOLOR = 3000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /* Activity resultのListenerが登録されていれば通知、そうでなければ親の処理 */
        OnActivityResultListener listener = onActivityResultListenerMap.get(requestCode);
        if (listener != null) {
            // The listener's boolean result is ignored; super runs only when no listener is
            // registered for the code.
            listener.onActivityResult(this, requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private ProgressDialog progressDialog = null;
    /**
     * Shows at most one dialog at a time; repeat calls do nothing until hideProgress clears it.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Passing 0 for both animations turns the transition off.
        overridePendingTransition(0, 0);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    public void startActivityForResult(Intent intent, int requestCode, int inAnim, int outAnim) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(inAnim, outAnim);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void finish(int outAnim){
        super.finish();
        overridePendingTransition(0, outAnim);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only request codes are saved, because listener objects cannot be put in the Bundle.
        if (onActivityResultListenerMap != null && onActivityResultListenerMap.size() != 0) {
            int[] keys = new int[onActivityResultListenerMap.size()];
            for (int i = 0; i < onActivityResultListenerMap.size(); i++) {
                final int key = onActivityResultListenerMap.keyAt(i);
                keys[i] = key;
            }
            outState.putIntArray(TAG() + "$onActivityResultListnerMapKeys", keys);
        }
        super.onSaveInstanceState(outState);
    }

    protected OnActivityResultListener queryOnActivityResultListener(int requestCode) {
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (onActivityResultListenerMap == null) {
            onActivityResultListenerMap = new SparseArrayCompat<OnActivityResultListener>();
        }
        if (savedInstanceState.containsKey(TAG() + "$onActivityResultListnerMapKeys")) {
            int[] keys = savedInstanceState.getIntArray(TAG() + "$onActivityResultListnerMapKeys");
            if (keys != null) {
                for (int key : keys) {
                    // The default query returns null, and a null listener is stored;
                    // onActivityResult then finds null for that code and defers to super.
                    addOnActivityResultListener(queryOnActivityResultListener(key), key);
                }
            }
        }
    }
}
