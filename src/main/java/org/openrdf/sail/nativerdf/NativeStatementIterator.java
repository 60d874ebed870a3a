/*
 * Turns B-tree records into Statements, where each record holds four int IDs for subject,
 * predicate, object and context at byte offsets 0, 4, 8 and 12, resolved through the value store.
 * The iterator always holds one record read ahead, so hasNext only checks that buffer, and closing
 * clears it.
 */
package org.openrdf.sail.nativerdf;

import info.aduna.io.ByteArrayUtil;
import info.aduna.iteration.CloseableIterationBase;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.sail.nativerdf.btree.RecordIterator;

/**
 * An iterator that uses a record iterator to iterate over a set of
 * statements.
 */
class NativeStatementIterator
	extends CloseableIterationBase<Statement, IOException>
{

	/*-----------*
	 * Variables *
	 *-----------*/

	private RecordIterator btreeIter;

	/**
	 * Resolves the IDs read from records into values and creates the statements.
	 */
	private ValueStore valueStore;

	/**
	 * Next value to be returned by the iterator.
	 */
	private byte[] nextValue;

	/*--------------*
	 * Constructors *
	 *--------------*/

	public NativeStatementIterator(RecordIterator btreeIter, ValueStore valueStore)
		throws IOException
	{
		this.btreeIter = btreeIter;
		this.valueStore = valueStore;
		// Reading ahead here lets hasNext answer before the first next call; a null record marks
		// the end.
		this.nextValue = btreeIter.next();
	}

	/*---------*
	 * Methods *
	 *---------*/

	public boolean hasNext() {
		return nextValue != null;
	}

	public Statement next()
		throws IOException
	{
		byte[] nextValue = this.nextValue;

		if (nextValue == null) {
			throw new NoSuchElementException();
		}

		// Get subject, predicate, object and (optionally) context
		int subjID = ByteArrayUtil.getInt(nextValue, 0);
		Resource subj = (Resource)valueStore.getValue(subjID);

		int predID = ByteArrayUtil.getInt(nextValue, 4);
		URI pred = (URI)valueStore.getValue(predID);

		int objID = ByteArrayUtil.getInt(nextValue, 8);
		Value obj = valueStore.getValue(objID);

		Resource context = null;
		int contextID = ByteArrayUtil.getInt(nextValue, 12);
		// A context ID of 0 means the statement has no context, so context stays null.
		if (contextID != 0) {
			context = (Resource)valueStore.getValue(contextID);
		}
		// Advancing before building the statement keeps the buffer one record ahead for the next
		// call.
		this.nextValue = btreeIter.next();
		return valueStore.createStatement(subj, pred, obj, context);
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void handleClose()
		throws IOException
	{
		// Clearing the buffer makes hasNext return false once the iterator is closed.
		nextValue = null;
		btreeIter.close();
	}
}
