/*
 * Deserialized reply listing the user's booking accounts with the shared Info status.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's booking accounts.
 */
public class GetBookingAccountsResult extends BaseResult
{
	/**
	 * No initial value: null, not empty, when Accounts is absent.
	 */
	@SerializedName("Accounts")
	private List<Account> accounts;

	public List<Account> getAccounts()
	{
		return accounts;
	}
}
