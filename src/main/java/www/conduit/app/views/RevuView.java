/*
 * Runs the review screen. The start button sends the typed email and code as a JSON object to the
 * callback last set through setCallbackId, using successKeep so one callback can receive several
 * answers. show, hide and isShowing only change or read the layout's visibility.
 */
package www.conduit.app.views;

import android.view.View;
import android.widget.EditText;

import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.R;
import www.conduit.app.pgplugins.AppManager;

/**
 * The review screen in revu_layout: the start button sends the email and code typed to the
 * callback of showExperience, kept for the next time the screen is shown.
 */
public class RevuView {

	private final View mView;
	private final EditText mEmailEdit;
	private final EditText mCodeEdit;
	/**
	 * A tap before setCallbackId sends the answer with a null callback id.
	 */
	private String mCallbackId;

	public RevuView(View revuLayout) {
		mView = revuLayout;
		mEmailEdit = (EditText) revuLayout.findViewById(R.id.emailEdit);
		mCodeEdit = (EditText) revuLayout.findViewById(R.id.codeEdit);
		// The listener reads the fields and the callback only when tapped, so it always sends the
		// current text to the current callback.
		revuLayout.findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					JSONObject answer = new JSONObject().put("email", mEmailEdit.getText().toString())
							.put("code", mCodeEdit.getText().toString());
					// The object has exactly two string keys, "email" and "code", both possibly
					// empty.
					AppManager.getInstance().successKeep(new PluginResult(Status.OK, answer), mCallbackId);
				} catch (JSONException e) {
					// two string values always go in
				}
			}
		});
	}

	/**
	 * Replacing the id sends later taps to the new callback.
	 */
	public void setCallbackId(String callbackId) {
		mCallbackId = callbackId;
	}

	public void show() {
		mView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mView.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return mView.getVisibility() == View.VISIBLE;
	}
}
