/*
 * Lets callers append a batch of items to a data holder.
 */
package ru.zendavex.adapter;

import java.util.Collection;

public interface IAddData<E>
{
	void addData(Collection<? extends E> collection);
}
