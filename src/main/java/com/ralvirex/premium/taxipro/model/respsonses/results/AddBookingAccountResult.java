/*
 * Holds the Account read from the "Account" member; getAccount returns null when the reply has no
 * such member.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.google.gson.annotations.SerializedName;

/**
 * The booking account that was added.
 */
public class AddBookingAccountResult extends BaseResult
{
	@SerializedName("Account")
	private Account account;

	public Account getAccount()
	{
		return account;
	}
}
