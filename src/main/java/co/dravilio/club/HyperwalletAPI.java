/*
 * Bridges calls from Unity to the Hyperwallet Android SDK for reading the user and managing payout
 * methods: bank cards, bank accounts, PayPal and Venmo. Each public method starts an asynchronous
 * SDK request and reports the result to the Unity object HyperwalletAPI through OnCallback as
 * "callbackId:payload". A success sends the SDK model as JSON, with lists wrapped as
 * {"data":[...]}, and a failure sends an "errors" array. The only SDK instance in this class is
 * built in SetAuthToken, and every other method reaches it through Hyperwallet.getDefault(), so
 * SetAuthToken has to run first.
 */
package co.dravilio.club;

import android.os.Handler;
import android.os.Looper;

import com.hyperwallet.android.Hyperwallet;
import com.hyperwallet.android.HyperwalletAuthenticationTokenListener;
import com.hyperwallet.android.HyperwalletAuthenticationTokenProvider;
import com.hyperwallet.android.exception.HyperwalletException;
import com.hyperwallet.android.listener.HyperwalletListener;
import com.hyperwallet.android.model.JsonModel;
import com.hyperwallet.android.model.StatusTransition;
import com.hyperwallet.android.model.paging.PageList;
import com.hyperwallet.android.model.transfermethod.BankAccount;
import com.hyperwallet.android.model.transfermethod.BankAccountQueryParam;
import com.hyperwallet.android.model.transfermethod.BankCard;
import com.hyperwallet.android.model.transfermethod.BankCardQueryParam;
import com.hyperwallet.android.model.transfermethod.PayPalAccount;
import com.hyperwallet.android.model.transfermethod.PayPalAccountQueryParam;
import com.hyperwallet.android.model.transfermethod.VenmoAccount;
import com.hyperwallet.android.model.transfermethod.VenmoAccountQueryParam;
import com.hyperwallet.android.model.user.User;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HyperwalletAPI
{
	/**
	 * Shared singleton that AuthTokenProvider reads authToken from, so the token has to be set on
	 * this instance and not on a new one.
	 */
	public static HyperwalletAPI instance = new HyperwalletAPI();

	/**
	 * Token handed to the SDK each time it asks for authentication; it stays empty until
	 * SetAuthToken is called.
	 */
	public String authToken = "";

	/**
	 * Joins the id and payload with a colon; for example, id 7 with payload {"data":[]} is sent as
	 * 7:{"data":[]}.
	 */
	private void Callback(int callbackId, String value)
	{
		UnityPlayer.UnitySendMessage("HyperwalletAPI",
				"OnCallback",
				String.format("%d:%s", callbackId, value));
	}
	private void ErrorCallback(int callbackId, String code, String message)
	{
		Callback(callbackId, "{ errors: [{ code:\""+code+"\", message: \""+message+"\" }]}");
	}
	/**
	 * Routes any exception through ExceptionToJson, so every failure reaches Unity in the same
	 * errors shape.
	 */
	private void ErrorCallback(int callbackId, Exception e)
	{
		Callback(callbackId, ExceptionToJson(e));
	}
	/**
	 * Reads the singleton's field when the SDK asks for a token, not when the provider is built,
	 * and completes the request synchronously.
	 */
	static class AuthTokenProvider
			implements HyperwalletAuthenticationTokenProvider
	{
		@Override
		public void retrieveAuthenticationToken(HyperwalletAuthenticationTokenListener callback)
		{
			callback.onSuccess(HyperwalletAPI.instance.authToken);
		}
	}

	/**
	 * A HyperwalletException keeps each error's code, message and field name. Any other exception
	 * becomes one EXCEPTION entry with its message, null gives ERROR_MISSING, and a failure while
	 * building the JSON gives JSON_ERROR.
	 */
	public String ExceptionToJson(Exception e)
	{
		if (e == null)
		{
			return "{ errors: [{ code:\"ERROR_MISSING\" }]}";
		}
		try
		{
			if(e instanceof HyperwalletException)
			{
				// The exception wraps a list that can hold several errors; an empty list produces
				// {"errors":[]}.
				List<com.hyperwallet.android.model.Error> errors = ((HyperwalletException) e).getErrors().getErrors();
				JSONObject json = new JSONObject();
				JSONArray array = new JSONArray();
				for (int i = 0; i < errors.size(); i++)
				{
					com.hyperwallet.android.model.Error error = errors.get(i);
					JSONObject obj = new JSONObject();
					obj.put("code", error.getCode());
					obj.put("message", error.getMessage());
					// JSONObject.put with a null value removes the key, so an error with no field
					// name simply leaves out fieldName.
					obj.put("fieldName", error.getFieldName());
					array.put(obj);
				}
				json.put("errors", array);
				return json.toString();
			}
			else
			{
				return "{ errors: [{ code:\"EXCEPTION\", message: \""+e.getMessage()+"\" }]}";
			}
		}
		catch (JSONException jsonException)
		{
			return "{ errors: [{ code:\"JSON_ERROR\", message: \""+jsonException.getMessage()+"\" }]}";
		}
	}

	/**
	 * Serializes only the items on the current page into {"data":[...]}; nothing else the PageList
	 * holds is sent.
	 */
	public <T extends JsonModel> String PageListToJsonResponse(PageList<T> list)
			throws JSONException
	{
		JSONArray array = new JSONArray();
		List<T> dataList = list.getDataList();
		for (T e : dataList)
		{
			// A JSONException from toJsonObject passes up to the caller's catch and becomes an
			// error callback on the same id.
			array.put(e.toJsonObject());
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("data", array);
		return jsonObject.toString();
	}

	/**
	 * The token is stored before the SDK is rebuilt, so the new provider hands out the new value.
	 * clearInstance runs before getInstance so that the SDK is rebuilt around the fresh provider.
	 */
	public void SetAuthToken(final String token)
	{
		authToken = token;
		Hyperwallet.clearInstance();
		Hyperwallet.getInstance(new HyperwalletAPI.AuthTokenProvider());
	}
	/**
	 * Fetches the current user and replies with the user as JSON or with an errors payload.
	 */
	public void GetUser(final int callbackId )
	{
		Hyperwallet.getDefault().getUser(new HyperwalletListener<User>()
		{
			@Override
			public void onSuccess(User data)
			{
				try {
					// Serialization can throw, and that failure is reported on the same callback
					// id, so the request still gets a reply.
					Callback(callbackId, data.toJsonString());
				} catch (JSONException e) {
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				// The SDK delivers onSuccess and onFailure through this handler, and the main
				// looper keeps those callbacks, and so the UnitySendMessage calls, on the UI
				// thread.
				return new Handler(Looper.getMainLooper());
			}
		});
	}

	// #Payout Methods

	public void ListBankCards(final int callbackId )
	{
		// The query asks only for ACTIVATED cards, sorted by creation time with the oldest first.
		BankCardQueryParam param = new BankCardQueryParam.Builder()
				.status("ACTIVATED")
				.sortByCreatedOnAsc()
				.build();

		Hyperwallet.getDefault().listBankCards(param, new HyperwalletListener<PageList<BankCard>>()
		{
			@Override
			public void onSuccess(PageList<BankCard> data)
			{
				// A null page is turned into an empty list, so Unity receives {"data":[]} instead
				// of an error.
				if(data == null)
				{
					Callback(callbackId, "{ \"data\":[] }");
					return;
				}
				try {
					String resp = PageListToJsonResponse(data);
					Callback(callbackId, resp);
				} catch (JSONException e) {
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				return new Handler(Looper.getMainLooper());
			}
		});
	}
	/**
	 * Parses the caller's JSON into a BankCard and submits it. Malformed JSON is reported through
	 * ErrorCallback before the SDK is called.
	 */
	public void CreateBankCard(final int callbackId, String json )
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			BankCard bankCard = new BankCard(jsonObject);
			Hyperwallet.getDefault().createBankCard(bankCard, new HyperwalletListener<BankCard>()
			{
				@Override
				public void onSuccess(BankCard data)
				{
					try
					{
						// Sends back the card as the service returned it, not the input JSON.
						Callback(callbackId, data.toJsonString());
					}
					catch (JSONException e)
					{
						ErrorCallback(callbackId, e);
					}
				}
				@Override
				public void onFailure(HyperwalletException exception)
				{
					ErrorCallback(callbackId, exception);
				}
				@Override
				public Handler getHandler()
				{
					return new Handler(Looper.getMainLooper());
				}
			});
		}
		catch (JSONException e)
		{
			ErrorCallback(callbackId, e);
		}
	}
	/**
	 * Follows the same parse-then-submit flow as CreateBankCard but calls updateBankCard, and a
	 * parse failure also skips the SDK call.
	 */
	public void UpdateBankCard(final int callbackId, String json )
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			BankCard bankCard = new BankCard(jsonObject);
			Hyperwallet.getDefault().updateBankCard(bankCard, new HyperwalletListener<BankCard>()
			{
				@Override
				public void onSuccess(BankCard data)
				{
					try
					{
						Callback(callbackId, data.toJsonString());
					}
					catch (JSONException e)
					{
						ErrorCallback(callbackId, e);
					}
				}
				@Override
				public void onFailure(HyperwalletException exception)
				{
					ErrorCallback(callbackId, exception);
				}
				@Override
				public Handler getHandler()
				{
					return new Handler(Looper.getMainLooper());
				}
			});
		}
		catch (JSONException e)
		{
			ErrorCallback(callbackId, e);
		}
	}
	/**
	 * Deactivates the card identified by userToken and tokenId, and replies with the resulting
	 * StatusTransition as JSON.
	 */
	public void DeactivateBankCard(final int callbackId, String userToken, String tokenId )
	{
		Hyperwallet.getDefault().deactivateBankCard(userToken, tokenId, new HyperwalletListener<StatusTransition>()
		{
			@Override
			public void onSuccess(StatusTransition data)
			{
				try
				{
					Callback(callbackId, data.toJsonString());
				}
				catch (JSONException e)
				{
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				return new Handler(Looper.getMainLooper());
			}
		});
	}


	/**
	 * Follows the ListBankCards pattern for bank accounts: ACTIVATED only, oldest first, and a
	 * null page sent as an empty data list.
	 */
	public void ListBankAccounts(final int callbackId )
	{
		BankAccountQueryParam param = new BankAccountQueryParam.Builder()
				.status("ACTIVATED")
				.sortByCreatedOnAsc().build();

		Hyperwallet.getDefault().listBankAccounts(param, new HyperwalletListener<PageList<BankAccount>>()
		{
			@Override
			public void onSuccess(PageList<BankAccount> data)
			{
				if(data == null)
				{
					Callback(callbackId, "{ \"data\":[] }");
					return;
				}
				try
				{
					String resp = PageListToJsonResponse(data);
					Callback(callbackId, resp);
				}
				catch (JSONException e)
				{
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				return new Handler(Looper.getMainLooper());
			}
		});
	}
	/**
	 * Parses JSON into a BankAccount and creates it; a parse error is reported without calling the
	 * SDK.
	 */
	public void CreateBankAccount(final int callbackId, String json )
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			BankAccount bankAccount = new BankAccount(jsonObject);
			Hyperwallet.getDefault().createBankAccount(bankAccount, new HyperwalletListener<BankAccount>()
			{
				@Override
				public void onSuccess(BankAccount data)
				{
					try
					{
						Callback(callbackId, data.toJsonString());
					}
					catch (JSONException e)
					{
						ErrorCallback(callbackId, e);
					}
				}
				@Override
				public void onFailure(HyperwalletException exception)
				{
					ErrorCallback(callbackId, exception);
				}
				@Override
				public Handler getHandler()
				{
					return new Handler(Looper.getMainLooper());
				}
			});
		}
		catch (JSONException e)
		{
			ErrorCallback(callbackId, e);
		}
	}
	/**
	 * Deactivates a bank account by user and account token and replies with the StatusTransition
	 * JSON.
	 */
	public void DeactivateBankAccount(final int callbackId, String userToken, String tokenId )
	{
		Hyperwallet.getDefault().deactivateBankAccount(userToken, tokenId, new HyperwalletListener<StatusTransition>()
		{
			@Override
			public void onSuccess(StatusTransition data)
			{
				try
				{
					Callback(callbackId, data.toJsonString());
				}
				catch (JSONException e)
				{
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				return new Handler(Looper.getMainLooper());
			}
		});
	}

	/**
	 * Follows the same list pattern for PayPal accounts: ACTIVATED only, oldest first, and a null
	 * page becomes {"data":[]}.
	 */
	public void ListPayPalAccounts(final int callbackId )
	{
		PayPalAccountQueryParam param = new PayPalAccountQueryParam.Builder()
				.status("ACTIVATED")
				.sortByCreatedOnAsc().build();

		Hyperwallet.getDefault().listPayPalAccounts(param, new HyperwalletListener<PageList<PayPalAccount>>()
		{
			@Override
			public void onSuccess(PageList<PayPalAccount> data)
			{
				if(data == null)
				{
					Callback(callbackId, "{ \"data\":[] }");
					return;
				}
				try
				{
					String resp = PageListToJsonResponse(data);
					Callback(callbackId, resp);
				}
				catch (JSONException e)
				{
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				return new Handler(Looper.getMainLooper());
			}
		});
	}
	/**
	 * Parses JSON into a PayPalAccount and creates it, with the same handling for parse errors and
	 * replies as the other create methods.
	 */
	public void CreatePayPalAccount(final int callbackId, String json )
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			PayPalAccount payPalAccount = new PayPalAccount(jsonObject);
			Hyperwallet.getDefault().createPayPalAccount(payPalAccount, new HyperwalletListener<PayPalAccount>()
			{
				@Override
				public void onSuccess(PayPalAccount data)
				{
					try
					{
						Callback(callbackId, data.toJsonString());
					}
					catch (JSONException e)
					{
						ErrorCallback(callbackId, e);
					}
				}
				@Override
				public void onFailure(HyperwalletException exception)
				{
					ErrorCallback(callbackId, exception);
				}
				@Override
				public Handler getHandler()
				{
					return new Handler(Looper.getMainLooper());
				}
			});
		}
		catch (JSONException e)
		{
			ErrorCallback(callbackId, e);
		}
	}
	/**
	 * Deactivates a PayPal account and replies with the StatusTransition JSON or with errors.
	 */
	public void DeactivatePayPalAccount(final int callbackId, String userToken, String tokenId )
	{
		Hyperwallet.getDefault().deactivatePayPalAccount(userToken, tokenId, new HyperwalletListener<StatusTransition>()
		{
			@Override
			public void onSuccess(StatusTransition data)
			{
				try
				{
					Callback(callbackId, data.toJsonString());
				}
				catch (JSONException e)
				{
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				return new Handler(Looper.getMainLooper());
			}
		});
	}

	/**
	 * Follows the same list pattern for Venmo accounts: ACTIVATED only, oldest first, and a null
	 * page becomes an empty data list.
	 */
	public void ListVenmoAccounts(final int callbackId )
	{
		VenmoAccountQueryParam param = new VenmoAccountQueryParam.Builder()
				.status("ACTIVATED")
				.sortByCreatedOnAsc().build();

		Hyperwallet.getDefault().listVenmoAccounts(param, new HyperwalletListener<PageList<VenmoAccount>>()
		{
			@Override
			public void onSuccess(PageList<VenmoAccount> data)
			{
				if(data == null)
				{
					Callback(callbackId, "{ \"data\":[] }");
					return;
				}
				try
				{
					String resp = PageListToJsonResponse(data);
					Callback(callbackId, resp);
				}
				catch (JSONException e)
				{
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				return new Handler(Looper.getMainLooper());
			}
		});
	}
	/**
	 * Parses JSON into a VenmoAccount and creates it; malformed JSON produces an error callback
	 * and no SDK call.
	 */
	public void CreateVenmoAccount(final int callbackId, String json )
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			VenmoAccount venmoAccount = new VenmoAccount(jsonObject);
			Hyperwallet.getDefault().createVenmoAccount(venmoAccount, new HyperwalletListener<VenmoAccount>()
			{
				@Override
				public void onSuccess(VenmoAccount data)
				{
					try
					{
						Callback(callbackId, data.toJsonString());
					}
					catch (JSONException e)
					{
						ErrorCallback(callbackId, e);
					}
				}
				@Override
				public void onFailure(HyperwalletException exception)
				{
					ErrorCallback(callbackId, exception);
				}
				@Override
				public Handler getHandler()
				{
					return new Handler(Looper.getMainLooper());
				}
			});
		}
		catch (JSONException e)
		{
			ErrorCallback(callbackId, e);
		}
	}
	/**
	 * Deactivates a Venmo account and replies with the StatusTransition JSON or with errors.
	 */
	public void DeactivateVenmoAccount(final int callbackId, String userToken, String tokenId )
	{
		Hyperwallet.getDefault().deactivateVenmoAccount(userToken, tokenId, new HyperwalletListener<StatusTransition>()
		{
			@Override
			public void onSuccess(StatusTransition data)
			{
				try
				{
					Callback(callbackId, data.toJsonString());
				}
				catch (JSONException e)
				{
					ErrorCallback(callbackId, e);
				}
			}
			@Override
			public void onFailure(HyperwalletException exception)
			{
				ErrorCallback(callbackId, exception);
			}
			@Override
			public Handler getHandler()
			{
				return new Handler(Looper.getMainLooper());
			}
		});
	}
}
