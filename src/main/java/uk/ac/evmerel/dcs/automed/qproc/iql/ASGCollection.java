/*
 * Wraps a collection graph that is copied from a cell, parsed from text or read from a file,
 * records at construction whether it is a list, bag or set, and counts and iterates its items by
 * following the chain of cons cells from the root.
 */
package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

public class ASGCollection extends ASG
{

	public final String COLLECTION_BAG_CONS = "BCons";
	public final String COLLECTION_LIST_CONS = "Cons";
	public final String COLLECTION_SET_CONS = "SCons";
	public final String COLLECTION_BAG_NIL = "BNil";
	public final String COLLECTION_LIST_NIL = "Nil";
	public final String COLLECTION_SET_NIL = "SNil";

	/**
	 * Holds the cons constructor name ("Cons", "BCons" or "SCons"), not the collection type word.
	 */
	private String collectionType;

	public ASGCollection(Cell root)
	{
		super(root);
		initialise();
	}

	public ASGCollection(String query) throws ParseException
	{
		super(query);
		initialise();
	}

	public ASGCollection(File queryFile) throws FileNotFoundException
	{
		super(queryFile);
		initialise();
	}

	private void initialise()
	{
		// Any root that is not a list, bag or set throws, so a finished instance always has a cons
		// name set.
		if(root.representsList())
			collectionType = COLLECTION_LIST_CONS;
		else if(root.representsBag())
			collectionType = COLLECTION_BAG_CONS;
		else if(root.representsSet())
			collectionType = COLLECTION_SET_CONS;
		else
			throw new RuntimeException("Not an ASG collection: " + this);
	}

	public String getCollectionType()
	{
		return collectionType;
	}

	public long getCollectionSize()
	{
		Cell current = this.root;
		long size = 0;

		// Counts steps along right children, one per item, so each tuple counts once: main's six
		// pairs give 6, where the parent's tuple-weighted size would be 12.
		while(current.r() != null)
		{
			size++;
			current = current.r();
		}

		return size;
	}

	/**
	 * Returns an iterator over this collection.
	 */
	public Iterator iterator()
	{
		// Each call starts a fresh iterator at the root; its remove() changes this collection's
		// own graph.
		return new ASGCollectionIterator(this);
	}

	public static void main(String[] args)
	{
		try
		{
			ASGCollection asgColl = new ASGCollection("[{1,2},{2,2},{3,2},{4,2},{5,2},{6,2}]");
			System.out.println("Collection: " + asgColl);
			System.out.println("Type: " + asgColl.getCollectionType());
			System.out.println("Size: " + asgColl.getCollectionSize());
			System.out.println();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
