package app.pantry;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.ixledex.Vorrat.Vorrat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

// class for operation ayncronous network queries
public class DownloadFragment extends Fragment
	{
	// properties for download operation
	private static DataOutputStream requestStream;
	/**
	 * Request settings are static, so they apply to whichever task runs next. resetState restores
	 * only some of them after a finish or cancel; cookies, agentIndex, rotateAgent, charsetName,
	 * the ids and postData keep their values.
	 */
	public static boolean postMode = true;    // send request as multipart POST (default true)
	public static boolean randomAgent = false;     // toggle to use randomly combined user-agents
	public static int agentIndex = -1;      // pick next agent in list if index > -1
	public static boolean rotateAgent = true;       // control list access for agents
	public static boolean useCharset = false;      // global switch for character set conversion
	public static String charsetName = "UTF-8";    // name of character set
	public static String referer = "";         // optional entry for header
	public static int delayMillis = 0;       // delay before the download starts
	public static String[] cookies;           // keep cookies for connection up
	private static HttpsURLConnection connection;
	// properties for retrieval operation
	private static String url;                 // store target adress for download
	/**
	 * Empty and null both mean "send no field", because writeField skips these values.
	 */
	public static String proStatus;           // string indicating the pro-status
	/**
	 * Only the exact value "1" takes effect; any other value sends proStatus under "pro" instead.
	 */
	public static String fakStatus;           // faked pro-status, sent instead when "1"
	private static String queryParams; // ? get parameter appended to post url
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	public static int timeoutMillis = 5000;       // time-out for network connection
	public static String sessionId;           // the session id
	public static String appId;               // the application id
	public static String appVersion;          // application version
	public static String userId;              // id of user
	public static String postData;            // body data in next post request
	/**
	 * Becomes the body of the file part, and writeFileField sets it back to null once it is
	 * written, so it is sent only once.
	 */
	public static String attachmentData;      // file content data for next post request
	private final String boundary = "__pantry_example__multi__";
	private final String lineEnd = "\r\n";
	private final String twoHyphens = "--";
	// properties for operation and status
	public static volatile boolean fragmentActive;
	/**
	 * Set false while waiting for the response code and true once it arrives or fails;
	 * cancelDownload also sets it false.
	 */
	public static volatile boolean requestRunning;
	/**
	 * Static and set in deliverResult; once it is true, obtain builds a new fragment instead of
	 * reusing the found one.
	 */
	private static boolean downloadFinished;
	private NetworkStateListener listener;
	private DownloadTask task;
	
	// find the existing download fragment or add a new one
	public static DownloadFragment obtain(FragmentManager manager,
	                                      String url)
		{
		// Returns null when the commit throws, after event 131 has been recorded; a reused
		// fragment records event 132 instead.
		DownloadFragment result =
				(DownloadFragment) manager.findFragmentByTag("netP");
		
		// Cleared on every call; only onResume sets it again, and only while a listener is attached.
		fragmentActive = false;
		
		if (result == null || downloadFinished)
			{
			// create a new fragment instance
			if (TableStore.debug)
				Logger.debug("netP", "new " + url);
			DownloadFragment old = result;
			result = new DownloadFragment();
			Bundle data = new Bundle();
			// Kept in the arguments as well, so onCreate can restore the static url from them.
			data.putString("UrlKey", url);
			DownloadFragment.url = url;
			result.setArguments(data);
			try
				{
				FragmentTransaction transaction = manager.beginTransaction();
				if (old != null)
					transaction.remove(old);
				transaction.add(result, "netP")
				       .commit();
				downloadFinished = false;
				}
			catch (Exception ex)
				{
				if (TableStore.debug)
					Logger.errorWithThrowable("netP", "commit", ex);
				Analytics.track(131);
				// no further action possible
				result = null;
				}
			}
		else
			{
			// the same object from previous fragment instance
			if (TableStore.debug)
				Logger.debug("netP", "recall " + url);
			Analytics.track(132);
			}
		
		// when delivered null an exception event was already created here
		return result;
		}
	
	/**
	 * Called after a result, after a cancel, and whenever cancelDownload stops a task.
	 */
	private void resetState()
		{
		// restore default request settings
		proStatus = "";
		fakStatus = "";
		postMode = true;
		randomAgent = false;
		useCharset = false;
		referer = "";
		timeoutMillis = 5000;
		}
	
	// forward event information for debug purpose
	@Override
	public void onPause()
		{
		if (TableStore.debug)
			Logger.debug("netP", "onPause");
		super.onPause();
		}
	
	@Override
	public void onResume()
		{
		if (TableStore.debug)
			Logger.debug("netP", "onResume");
		super.onResume();
		if (listener != null)
			fragmentActive = true;
		}
	
	@Override
	public void onStart()
		{
		if (TableStore.debug)
			Logger.debug("netP", "onStart");
		super.onStart();
		}
	
	@Override
	public void onStop()
		{
		if (TableStore.debug)
			Logger.debug("netP", "onStop");
		super.onStop();
		}
	
	private class DownloadTask
			extends AsyncTask<String, Integer, DownloadTask.Result>
		{
		/**
		 * Returns null when cancelled or given no URL, Result(ex) when the URL cannot be built,
		 * and otherwise a Result whose body is empty if download returned null.
		 */
		protected Result fetch(String... paramArrays)
			{
			URL url;
			String dataUrl;
			Result result = null;
			if (isCancelled() || paramArrays == null || paramArrays.length <= 0)
				return null;
			
			dataUrl = paramArrays[0];
			if (postMode)
				{
				// use query params to provide as POST parameters
				int i = dataUrl.indexOf('?');
				if (i > 0)
					{
					queryParams = dataUrl.substring(i + 1);
					dataUrl = dataUrl.substring(0, i);
					}
				else
					queryParams = null;
				}
			else
				// for GET the query parameters stay in the target url
				queryParams = null;
			
			try
				{
				url = new URL(dataUrl);
				if (TableStore.debug)
					Logger.debug("netP", "get");
				String d = download(url);
				if (d != null)
					{
					result = new Result(d);
					if (TableStore.debug)
						{
						if (d.length() > 31)
							Logger.debug("netP",
							             "data (" + d.length() + ") :'" +
							             d.substring(0, 31) + " ...'");
						else
							Logger.debug("netP",
							             "data (" + d.length() + ") :'" + d + "'");
						}
					}
				else
					result = new Result("");
				}
			catch (Exception ex)
				{
				if (TableStore.debug)
					Logger.errorWithThrowable("netP", "nodata", ex);
				result = new Result(ex);
				}
			
			return result;
			}
		
		/**
		 * Every failure, including a non-OK status thrown by readResponse, ends here as a null
		 * result; only an SSL failure leaves a trace in Vorrat.sslFailed.
		 */
		private String download(URL url)
			{
			String result = null;
			connection = null;
			if (TableStore.debug)
				Logger.debug("netP", "download " + url.toString());
			try
				{
				// open and configure the connection
				connection = (HttpsURLConnection) url.openConnection();
				configureConnection();
				publishProgress(0);
				
				// Fields go to requestStream, which configureConnection opened, so the connection
				// must be configured before any field is written.
				if (postMode)
					{
					if (!randomAgent)
						writeField("T", Defaults.nowTime());
					
					// use query parameters to replace fixed fields in body
					if (queryParams != null)
						{
						if (TableStore.debug)
							Logger.debug("netP", "parm '" + queryParams + "'");
						// extract key/value-pairs and ignore parameters without value
						String[] list = queryParams.split("&");
						String[] kv;
						for (int i = 0; i < list.length; i++)
							{
							kv = list[i].split("=", 2);
							if (kv.length > 1)
								writeField(kv[0], kv[1]);
							}
						}
					else
						{
						// use standard fields
						writeField(Vorrat.sessionKey, sessionId);
						
						// when faked always use the faked status parameter
						if (fakStatus != null && fakStatus.equals("1"))
							writeField("FAK", fakStatus);
						else
							writeField("pro", proStatus);
						
						writeField(Vorrat.identifierKey, VariableStore.identifier);
						writeField(Vorrat.appIdKey, appId);
						writeField(Vorrat.appVersionKey, appVersion);
						writeField(Vorrat.userIdKey, userId);
						writeField("sz", Analytics.getSize());
						
						// writeFileField uses postData as the filename attribute; the part's
						// content comes from attachmentData.
						if (postData != null && !postData.isEmpty())
							{
							// send hash of the data and the data as file field
							writeField(Vorrat.postHashKey, CodeUtils.hash(postData));
							writeFileField("data", postData);
							}
						}
					}
				
				// depending on mode may complete message and read response
				result = readResponse();
				}
			catch (SSLException e)
				{
				// remember the SSL failure
				Logger.errorWithThrowable("netP", "SSL", e);
				Vorrat.sslFailed = true;
				}
			catch (UnknownHostException e)
				{
				Logger.errorWithThrowable("netP", "nohost", e);
				}
			catch (Exception e)
				{
				Logger.errorWithThrowable("netP", "nodata", e);
				}
			finally
				{
				if (connection != null)
					connection.disconnect();
				}
			
			return result;
			}
		
		private void configureConnection() throws IOException
			{
			// set up connection properties
			connection.setReadTimeout(timeoutMillis);
			connection.setConnectTimeout(timeoutMillis);
			
			connection.setUseCaches(false);
			connection.setDoInput(true);
			
			if (randomAgent)
				{
				// Starts at a random index in 1..15, then steps through the list and wraps from 15
				// back to 1. Without rotation, the current index is used as it is.
				if (rotateAgent)
					// pick the next agent from list
					if (agentIndex < 0)
						agentIndex = new Random().nextInt(15) + 1;
					else if (agentIndex >= 15)
						agentIndex = 1;
					else
						agentIndex += 1;
				
				// If the index is outside 1..15, this stays empty and the agent is just
				// "Mozilla/5.0 (".
				String a = "";
				switch (agentIndex)
					{
					case 1:
						// Windows: Chrome 63
						a = "%1 10.0; %B; x64) %236 %3 %563.0.3239.132 %736";
						break;
					case 2:
						// Linux: Opera 54
						a = "X11; %C) %236 %3 %567.0.3396.87 %736 OPR/54.0.2952.60";
						break;
					case 3:
						// Windows: Chrome 52
						a = "%1 6.1; %A) %236 %3 %552.0.2743.116 %736";
						break;
					case 4:
						// Windows: Internet Explorer 11
						a = "%1 10.0; %A; %97.0; rv:11.0) like %8";
						break;
					case 5:
						// Android: Chrome 67
						a = "%6 8.0.0) %236 %3 %567.0.3396.157 %4 %736";
						break;
					case 6:
						// Windows: Internet Explorer 11
						a = "%1 6.3; %A; %97.0; rv:11.0) like %8";
						break;
					case 7:
						// Ubuntu: FireFox 62
						a = "X11; Ubuntu; %C; rv:62.0) %8/20100101 Firefox/62.0";
						break;
					case 8:
						// Windows: FireFox 67
						a = "%1 10.0; %B; x64; rv:67.0) %8/20100101 Firefox/67.0";
						break;
					case 9:
						// Android: Chrome 75
						a = "%6 9; INE-LX1) %236 %3 %575.0.3770.101 %4 %736";
						break;
					case 10:
						// Windows: Chrome 75
						a = "%1 6.1; %B; x64) %236 %3 %575.0.3770.100 %736";
						break;
					case 11:
						// iPhone: Safari 7.0
						a = "iPhone; CPU iPhone OS 7_1 like Mac OS X) %251.2 %3 Version/7.0 %4/11D167 %753";
						break;
					case 12:
						// Android: Chrome 75
						a = "%6 8.0.0; SM-G935F) %236 %3 %575.0.3770.101 %4 %736";
						break;
					case 13:
						// macOS: Chrome 58
						a = "Macintosh; Intel Mac OS X 10_12_5) %236 %3 %558.0.3029.110 %736";
						break;
					case 14:
						// Android: Samsung Browser 9
						a = "%6 9; SAMSUNG SM-N960F Build/PPR1.180610.011) %236 %3 SamsungBrowser/9.2 %567.0.3396.87 %4 %736";
						break;
					case 15:
						// Windows: Internet Explorer 10 (touch)
						a = "compatible; MSIE 10.0; %1 6.1; %96.0; Touch; ASU2JS)";
						break;
					}
				
				// Placeholders expand in this order; "%236" becomes "AppleWebKit/537.36" because
				// only "%2" is replaced and "36" is kept.
				String agent = "Mozilla/5.0 (" + a.replace("%1", "Windows NT")
				                                  .replace("%2", "AppleWebKit/537.")
				                                  .replace("%3", "(KHTML, like Gecko)")
				                                  .replace("%4", "Mobile")
				                                  .replace("%5", "Chrome/")
				                                  .replace("%6", "Linux; Android")
				                                  .replace("%7", "Safari/537.")
				                                  .replace("%8", "Gecko")
				                                  .replace("%9", "Trident/")
				                                  .replace("%A", "WOW64")
				                                  .replace("%B", "Win64")
				                                  .replace("%C", "Linux x86_64");
				connection.setRequestProperty("User-agent", agent);
				
				if (!referer.isEmpty())
					// forward the referer on request
					connection.setRequestProperty("Referer", referer);
				
				// put cookies from last request into new one
				if (cookies != null)
					{
					int index = 0;
					
					// pick token if present
					if (cookies[0].startsWith("XSRF-TOKEN="))
						{
						connection.setRequestProperty("X-XSRF-TOKEN",
						                              cookies[0].substring(11));
						index += 1;
						}
					
					// join the remaining cookies
					String cookie = cookies[index] != null ? cookies[index] : "";
					for (int i = index + 1; i < cookies.length; i++)
						if (cookies[i] != null && !cookies[i].isEmpty())
							cookie += "; " + cookies[i];
					
					if (!cookie.isEmpty())
						connection.setRequestProperty("Cookie", cookie);
					}
				}
			else
				// clear cookies when no longer applicable
				cookies = null;
			
			// Must run before connect(), because request properties cannot be read after the
			// connection is made.
			if (TableStore.debug)
				for (String key : connection.getRequestProperties().keySet())
					if (key != null)
						for (String v : connection.getRequestProperties().get(key))
							Logger.verbose("netP", key + ":" + v);
			
			// set up connection depending on request mode
			if (postMode)
				{
				if (TableStore.debug)
					Logger.debug("netP", "*POST*");
				// set up additional connection properties for data transfer
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "close");
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Content-Type",
				                              "multipart/form-data;boundary=" + boundary);
				// begin data operation
				connection.connect();
				// Opening the output stream here means later fields are streamed directly, and
				// readResponse must close the stream.
				requestStream = new DataOutputStream(connection.getOutputStream());
				}
			else
				{
				if (TableStore.debug)
					Logger.debug("netP", "*GET*");
				// handle server call by URL only: GET request assumed
				connection.setDoOutput(false);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Connection", "close");

				connection.connect();
				}
			if (TableStore.debug)
				Logger.debug("netP", "connected");
			}
		
		// add a text document to request
		public void writeFileField(String key,
		                           String value) throws IOException
			{
			if (TableStore.debug)
				Logger.debug("netP", key + "='" + value + "'");
			requestStream.writeBytes(twoHyphens + boundary + lineEnd);
			// writeBytes keeps only the low byte of each char, so values must hold one char per
			// byte. Utf8Codec.toUtf8 returns this form.
			requestStream.writeBytes(
					"Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
					+ value + "\"" + lineEnd);
			requestStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
			requestStream.writeBytes(lineEnd);
			
			if (attachmentData != null && !attachmentData.isEmpty())
				requestStream.writeBytes(attachmentData);
			requestStream.writeBytes(lineEnd);
			attachmentData = null; // clear after use
			}
		
		public void writeField(String key,
		                       String value) throws IOException
			{
			// skip empty fields
			if (value == null || value.isEmpty())
				return;
			if (TableStore.debug)
				Logger.debug("netP", key + "='" + value + "'");
			requestStream.writeBytes(twoHyphens + boundary + lineEnd);
			requestStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
			requestStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
			requestStream.writeBytes(lineEnd);
			requestStream.writeBytes(value + lineEnd);
			}
		
		@Override
		protected Result doInBackground(String... params)
			{
			return fetch(params);
			}
		
		/**
		 * Closes the POST body with "--" plus boundary plus "--". A failure to get a response code
		 * returns "" rather than throwing.
		 */
		public String readResponse() throws IOException
			{
			String result;
			int response = 0;
			
			// complete with boundary marker to end message
			if (postMode)
				{
				requestStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				requestStream.flush();
				requestStream.close();
				}
			
			if (TableStore.debug)
				Logger.debug("netP", "getResponse");
			
			requestRunning = false;
			try
				{
				// throws exception when cannot connect or no response
				response = connection.getResponseCode();
				}
			catch (Exception ex)
				{
				if (TableStore.debug)
					Logger.errorWithThrowable("netP", "http-Exception", ex);
				connection.disconnect();
				requestRunning = true;
				return "";
				}
			requestRunning = true;
			if (TableStore.debug)
				Logger.debug("netP", "http-Status " + response);
			
			// receive most recent cookies when random mode is active
			if (randomAgent)
				{
				int i = 0;
				// Reset first, so a response without Set-Cookie clears the cookies kept from the
				// last request.
				cookies = null;
				for (String key : connection.getHeaderFields().keySet())
					if (key != null)
						for (String v : connection.getHeaderFields().get(key))
							{
							if (TableStore.debug)
								Logger.verbose("netP", key + ":" + v);
							// keep up to five cookies
							if (key.equals("Set-Cookie"))
								{
								if (i == 0)
									cookies = new String[5];
								if (i < cookies.length)
									// only header up to delimiter is used as cookie
									cookies[i++] = v.split(";")[0];
								}
							}
				}
			else
				// when not actively used this is not persisted for next call
				cookies = null;
			
			// Any status other than 200, including other 2xx codes, throws and ends as an empty
			// body.
			if (response != HttpsURLConnection.HTTP_OK)
				{
				connection.disconnect();
				throw new IOException("Server returned non-OK status: " + response);
				}
			
			// read complete answer from input
			InputStreamReader s;
			BufferedInputStream i = new BufferedInputStream(connection.getInputStream());
			
			// Without this switch, the platform default charset decodes the response.
			if (useCharset)
				{
				// optional character set configuration
				s = new InputStreamReader(i, charsetName);
				if (TableStore.debug)
					{
					Logger.debug("netP", "Charset " + charsetName);
					}
				}
			else
				s = new InputStreamReader(i);
			
			BufferedReader streamReader = new BufferedReader(s);
			
			StringBuilder responseStrBuilder = new StringBuilder();
			
			String inputStr;
			// readLine strips the line endings and each line gets "\n" back, so CRLF becomes LF
			// and a non-empty result always ends with "\n".
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr)
				                  .append("\n");
			
			streamReader.close();
			result = responseStrBuilder.toString();
			connection.disconnect();
			return result;
			}
		
		protected void deliverCancel(Result result)
			{
			if (TableStore.debug)
				Logger.debug("netP", "onCancelled");
			if (task == DownloadTask.this)
				{
				task = null;
				resetState();
				}
			}
		
		/**
		 * An error message takes precedence over a body. onFinished is only called when both a
		 * result and a listener are present, but the fragment is marked finished in every case.
		 */
		protected void deliverResult(Result result)
			{
			// no network and other problem is indicted by null result
			if (result != null && listener != null)
				{
				if (result.error != null)
					listener.onMessage(result.error.getMessage());
				else if (result.body != null)
					listener.onMessage(result.body);
				listener.onFinished();
				}
			else
				{
				// on null silently do nothing
				if (TableStore.debug)
					Logger.debug("netP", "no result");
				}
			if (TableStore.debug)
				Logger.debug("netP", "downloadtask end");
			// mark we are done with download
			downloadFinished = true;
			if (task == DownloadTask.this)
				task = null;
			// restore default request settings
			resetState();
			}
		
		protected void publishUpdate(Integer... progress)
			{
			super.onProgressUpdate(progress);
			// publishProgress(0) passes a single value, so the listener is not called for it.
			// listener is not checked for null here.
			if (progress.length >= 2)
				listener.onProgressChanged(progress[0], progress[1]);
			}
		
		@Override
		protected void onCancelled(Result o)
			{
			deliverCancel(o);
			}
		
		@Override
		protected void onPostExecute(Result o)
			{
			deliverResult(o);
			}
		
		@Override
		protected void onPreExecute()
			{
			if (TableStore.debug)
				Logger.debug("netP", "onPreExecute");
			if (listener != null)
				{
				// check network is attached and set up
				NetworkInfo networkInfo = listener.getNetworkInfo();
				// With no connection, the listener gets onMessage(null) and the task is cancelled
				// before fetch runs; onCancelled then resets the state.
				if (networkInfo != null && networkInfo.isConnected())
					{
					if (TableStore.debug)
						{
						// 0 and 1 match ConnectivityManager.TYPE_MOBILE and TYPE_WIFI.
						int type = networkInfo.getType();
						if (type == 0)
							Logger.debug("netP", "MOBILE");
						else if (type == 1)
							Logger.debug("netP", "WIFI");
						else
							Logger.debug("netP", "sonst " + networkInfo.getType());
						}
					}
				else
					{
					if (TableStore.debug)
						Logger.debug("netP", "no net");
					listener.onMessage(null);
					cancel(true);
					}
				}
			}
		
		@Override
		protected void onProgressUpdate(Integer... values)
			{
			publishUpdate(values);
			}
		
		class Result
			{
			public String body;
			public Exception error;
			
			public Result(String body)
				{
				this.body = body;
				}
			
			public Result(Exception error)
				{
				this.error = error;
				}
			}
		}
	
	public void cancelDownload()
		{
		requestRunning = false;
		if (task != null)
			{
			if (TableStore.debug)
				Logger.debug("netP", "downloadtask cancel");
			task.cancel(true);
			task = null;
			resetState();
			}
		}
	
	public void startDownload()
		{
		// cancel download before when present
		cancelDownload();
		// A task runs only once, so each start creates a new one.
		task = new DownloadTask();
		
		if (TableStore.debug)
			Logger.debug("netP", "downloadtask start");
		
		if (delayMillis > 0)
			{
			// when use delay start task after timeout
			final DownloadTask delayedTask = task;
			new Handler().postDelayed(new Runnable()
				{
				@Override
				public void run()
					{
					if (TableStore.debug)
						Logger.debug("netP", "inet run " + delayMillis);
					delayMillis = 0;
					// code to be executed after delay to start download
					if (!delayedTask.isCancelled())
						delayedTask.execute(url);
					}   }, delayMillis);
			}
		else
			task.execute(url);
		}
	
	// setup of fragment operation and connection to user activity for messaging
	@Override
	public void onAttach(Context context)
		{
		if (TableStore.debug)
			Logger.debug("netP", "onAttach");
		super.onAttach(context);
		// connect control to delegate
		listener = (NetworkStateListener) context;
		}
	
	// setup and recovery for state references
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		if (TableStore.debug)
			Logger.debug("netP", "onCreate");
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// restore target url from arguments
		url = getArguments().getString("UrlKey");
		}
	
	@Override
	public void onDestroy()
		{
		if (TableStore.debug)
			Logger.debug("netP", "onDestroy");
		cancelDownload();
		super.onDestroy();
		}
	
	@Override
	public void onDetach()
		{
		if (TableStore.debug)
			Logger.debug("netP", "onDetach");
		super.onDetach();
		// stop delivering download messages
		listener = null;
		// mark fragment as inactive
		fragmentActive = false;
		}
	}
