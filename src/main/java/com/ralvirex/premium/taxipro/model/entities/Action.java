package com.ralvirex.premium.taxipro.model.entities;

/**
 * A callback taking one argument, such as the reply of a server call.
 */
public interface Action<T>
{
	void run(T arg);
}
