/*
 * Shows a rating form for one event and sends it to the server. onCreate builds the helpers in
 * initialize, reads the event code from the "lastEvent" extra and calls loadEvent, which GETs the
 * event; eventResponseListener parses it, and showSurvey then binds the views and wires the submit
 * button. submitClickListener checks the three ratings and the comment, submitSurvey PUTs them,
 * and surveyResponseListener logs the ratings, stores the returned base info and opens
 * MainActivity. Network failures and parse errors each lead to a retry dialog whose other listener
 * finishes the activity, and onDestroy cancels pending requests and stops the queue.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.BaseInfoResponse;
import com.lorvilor.bollaverdeliveapp.model.EventModel;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.RatingEvent;

import java.util.HashMap;
import java.util.Map;

public class SurveyActivity extends AppCompatActivity
{
	// class members
	private Activity activity;
	/**
	 * Both this field and activity hold this instance, so the anonymous listeners below can use
	 * them in place of SurveyActivity.this.
	 */
	private Context context;

	/**
	 * The three bars and the comment field stay null until showSurvey finds them, which happens
	 * only after the event has loaded; the submit listener and getParams read them and can only be
	 * reached from then on.
	 */
	private RatingBar arrangementRating;
	private RatingBar locationRating;
	private RatingBar moodRating;
	private EditText commentField;

	/**
	 * Holds the most recent request built by loadEvent or submitSurvey; each call replaces it.
	 */
	private StringRequest request;
	private RequestQueue requestQueue;
	private AppUtils networkChecker;
	private ErrorDialogHelper dialogs;
	private ParameterStore preferences;
	private ErrorReporter crashLogger;

	private EventModel event;
	/**
	 * Read once from preferences in initialize and sent as the authToken header on both requests,
	 * so a token stored later is not seen by this activity instance.
	 */
	private String authToken;
	/**
	 * Comes from the "lastEvent" extra and stays null when the intent has no extras, in which case
	 * loadEvent's URL ends with the text "null".
	 */
	private String eventCode;

	/**
	 * Must run before loadEvent, since networkChecker, preferences, requestQueue and authToken are
	 * all set here; event starts as an empty EventModel until the server reply replaces it.
	 */
	public void initialize()
	{
		this.context = this;
		this.activity = this;
		this.dialogs = new ErrorDialogHelper(this.context);
		this.preferences = new ParameterStore(this.context);
		this.networkChecker = new AppUtils(this.context);
		this.event = new EventModel();
		this.authToken = this.preferences.getParameter("token");
		this.requestQueue = Volley.newRequestQueue(context);
		this.crashLogger = new ErrorReporter(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey);

		this.initialize();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			this.eventCode = extras.getString("lastEvent");

		// Log view
		Answers.getInstance().logCustom(new CustomEvent("View")
				.putCustomAttribute("Pagina", "Sondaggio"));

		// The form is not bound here; showSurvey runs only once the event response has been
		// parsed.
		loadEvent();
	}

	private void showSurvey()
	{
		TextView title = (TextView) findViewById(R.id.survey_title);
		TextView date = (TextView) findViewById(R.id.survey_date);
		this.arrangementRating = findViewById(R.id.survey_rating_arrangement);
		this.locationRating = findViewById(R.id.survey_rating_location);
		this.moodRating = findViewById(R.id.survey_rating_mood);
		this.commentField = (EditText) findViewById(R.id.survey_comment);
		Button submitButton = (Button) findViewById(R.id.survey_submit);

		// The title reads as the label followed by the event title in double quotes, the title
		// first passed through ErrorDialogHelper.toSpanned.
		title.setText(this.getString(R.string.survey_label_title) + " \""
				+ ErrorDialogHelper.toSpanned(this.event.getTitle()) + "\"");
		date.setText(this.event.getData());

		// Ratings are rounded down to whole stars
		this.arrangementRating.setOnRatingBarChangeListener(
				new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						// Truncates through the float's text: 3.5 becomes "3.5", splitting on the
						// dot gives "3", and parsing gives 3.0. The two listeners below repeat the
						// same rule.
						ratingBar.setRating(Float.parseFloat(String.valueOf(rating).split("\\.")[0]));
					}
				});
		this.locationRating.setOnRatingBarChangeListener(
				new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						ratingBar.setRating(Float.parseFloat(String.valueOf(rating).split("\\.")[0]));
					}
				});
		this.moodRating.setOnRatingBarChangeListener(
				new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						ratingBar.setRating(Float.parseFloat(String.valueOf(rating).split("\\.")[0]));
					}
				});
		// The submit listener is attached only here, so before the event has loaded a tap on the
		// button cannot start a submit.
		submitButton.setOnClickListener(submitClickListener);
	}

	/**
	 * Sends the survey as a PUT to the "surveyUrl" preference. The caller has already shown the
	 * progress dialog, and both failure paths here dismiss it before the retry dialog appears.
	 */
	private void submitSurvey()
	{
		if (networkChecker.isNetworkAvailable())
		{
			String url = this.preferences.getParameter("surveyUrl");

			request = new StringRequest(Request.Method.PUT, url, surveyResponseListener, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					AppUtils.dismissProgress();

					// When handleError returns false a retry dialog follows; its first listener
					// calls submitSurvey again with the current field values, and the second
					// finishes the activity.
					if (!dialogs.handleError(error))
						dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													submitSurvey();
												}
											},
										        new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												activity.finish();
											}
										});
				}
			})
			{
				@Override
				public Map<String, String> getHeaders()
				{
					Map<String, String> headers = new HashMap<>();

					// Same header name and token as the event request in loadEvent.
					headers.put("authToken", authToken);

					return headers;
				}

				@Override
				protected Map<String, String> getParams()
				{
					// Volley sends these as the body of the PUT. Ratings are cast to int, so 4.0
					// is sent as "4"; the comment goes as typed and may be empty when every bar is
					// above 2.
					Map<String, String> params = new HashMap<>();
					params.put("code", eventCode);
					params.put("arrangement", String.valueOf((int) arrangementRating.getRating()));
					params.put("location", String.valueOf((int) locationRating.getRating()));
					params.put("mood", String.valueOf((int) moodRating.getRating()));
					params.put("comment", commentField.getText().toString());

					return params;
				}
			};
			requestQueue.add(request);
		}
		else
		{
			AppUtils.dismissProgress();

			dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								submitSurvey();
							}
						},
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								activity.finish();
							}
						});
		}
	}

	/**
	 * Fetches the event from the "eventUrl" preference with eventCode appended directly, no
	 * separator added. No progress dialog is shown on this path, so nothing is dismissed on
	 * failure; retry calls loadEvent again, and the other listener finishes the activity.
	 */
	private void loadEvent()
	{
		if (networkChecker.isNetworkAvailable())
		{
			String url = this.preferences.getParameter("eventUrl") + this.eventCode;

			request = new StringRequest(Request.Method.GET, url, eventResponseListener, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error)
				{
					if (!dialogs.handleError(error))
				    dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadEvent();
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.finish();
								}
							});
				}
			})
			{
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> headers = new HashMap<>();

					headers.put("authToken", authToken);

					return headers;
				}
			};
			requestQueue.add(request);
		}
		else
			dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						loadEvent();
					}
				},
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.finish();
					}
				});
	}

	/**
	 * For ratings 4, 2, 5 with comment "a", the second check blocks the submit because one bar is
	 * at 2; with ratings 4, 3, 5 an empty comment passes and the survey is sent.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String comment = commentField.getText().toString();

			// A bar at 0 means no star was picked; this check comes first, so the comment rule
			// below only sees ratings of 1 or more.
			if (arrangementRating.getRating() == 0 ||
					locationRating.getRating() == 0 ||
					moodRating.getRating() == 0)
				dialogs.showMessageWithIcon("", getString(R.string.survey_error_novalue), 0);
			else
				// A low rating requires a comment of at least two characters
				if (((comment.equals("") || comment.length() < 2) &&
					 (arrangementRating.getRating() <= 2 || locationRating.getRating() <= 2 || moodRating.getRating() <= 2)))
				 	dialogs.showMessage("", "Ci dispiace che qualcosa non ti sia piaciuto. Ti preghiamo di scriverci " +
										 			"un commento per spiegarci le tue impressioni. Il tuo parere è " +
										 			"per noi MOLTO importante, per poterci migliorare. " +
										 			"Ricorda che il questionario è completamente ANONIMO.");
				else
				{
					// The progress dialog stays up until surveyResponseListener or one of
					// submitSurvey's failure paths dismisses it.
					AppUtils.showProgress(context, "", getString(R.string.loading));

					submitSurvey();
				}
		}
	};

	/**
	 * Handles a successful PUT: each of the three ratings is logged as its own Answers rating
	 * event carrying the event title, code and date, and the reply is then read as base info.
	 */
	private Response.Listener<String> surveyResponseListener = new Response.Listener<String>()
	{
		@Override
		public void onResponse(String response)
		{
			try
			{
				Answers.getInstance().logRating(new RatingEvent()
						.putRating((int) arrangementRating.getRating())
						.putContentName(String.valueOf(dialogs.toSpanned(event.getTitle())))
						.putContentType("Organizzazione")
						.putContentId(String.valueOf(event.getCodLive()))
						.putCustomAttribute("Data", event.getData()));

				Answers.getInstance().logRating(new RatingEvent()
						.putRating((int) locationRating.getRating())
						.putContentName(String.valueOf(dialogs.toSpanned(event.getTitle())))
						.putContentType("Location")
						.putContentId(String.valueOf(event.getCodLive()))
						.putCustomAttribute("Data", event.getData()));

				Answers.getInstance().logRating(new RatingEvent()
						.putRating((int) moodRating.getRating())
						.putContentName(String.valueOf(dialogs.toSpanned(event.getTitle())))
						.putContentType("Coinvolgimento")
						.putContentId(String.valueOf(event.getCodLive()))
						.putCustomAttribute("Data", event.getData()));

				// Store updated base info to the preferences
				BaseInfoResponse baseInfo = new BaseInfoResponse().fromJson(response);

				// The raw response text is stored, not the parsed object; a null parse result
				// leaves the stored value as it was but still goes on to MainActivity.
				if (baseInfo != null)
					preferences.updateParameter("jsonBaseInfo", response);

				AppUtils.dismissProgress();

				Intent mainIntent = new Intent(activity, MainActivity.class);
				startActivity(mainIntent);
				// Finishing right after starting MainActivity means Back does not return to the
				// survey.
				finish();
			}
			catch (Exception e)
			{
				AppUtils.dismissProgress();

				// The anonymous Object is created inside onResponse, so getEnclosingMethod names
				// onResponse for the report.
				String methodName = new Object(){}.getClass().getEnclosingMethod().getName();

				crashLogger.reportError("Eccezione gestita: Errore creazione oggetto BaseInfo utente",
				getClass().getName(), methodName, e);

				// Retry here sends the whole survey again through submitSurvey, since the failure
				// came after the server replied; submitSurvey does not show the progress dialog
				// again.
				dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						submitSurvey();
					}
				},
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
			}
		}
	};

	/**
	 * Parses the reply into the event field, replacing the empty EventModel from initialize, and
	 * only then binds the form; a parse exception is reported and offers loadEvent again.
	 */
	private Response.Listener<String> eventResponseListener = new Response.Listener<String>()
	{
		@Override
		public void onResponse(String response)
		{
			try
			{
				event = event.fromJson(response);
				showSurvey();
			}
			catch (Exception e)
			{
				String methodName = new Object(){}.getClass().getEnclosingMethod().getName();

				crashLogger.reportError("Eccezione gestita: errore nella creazione oggetto " +
								"evento in risposta dal server", getClass().getName(), methodName, e);

				dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							loadEvent();
						}
					},
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							activity.finish();
						}
					});
			}
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The filter accepts every request, so all pending requests in this queue are cancelled
		// when the activity is destroyed. Volley delivers no response for a cancelled request.
		if (requestQueue != null)
			requestQueue.cancelAll(new RequestQueue.RequestFilter()
			{
				@Override
				public boolean apply(Request<?> pending)
				{
					SurveyActivity.this.request = new StringRequest(Request.Method.GET, "", null, null);
					SurveyActivity.this.request = null;
					return true;
				}
			});
		// stop follows cancelAll so the queue's dispatch threads end along with the activity.
		if (requestQueue != null)
			requestQueue.stop();
	}
}
