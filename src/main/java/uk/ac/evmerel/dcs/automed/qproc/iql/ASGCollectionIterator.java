package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Walks cons cells from the head. Items are returned as live sub-graphs, not copies.
 */
public class ASGCollectionIterator implements Iterator
{

	/**
	 * The reference used to track the iteration on the collection. Each access to its left child
	 * gives the current ListElement. Each access to its right child gives the next ListElement.
	 */
	private Cell nextItem;

	/**
	 * Stores the last cell returned from next(). Used for remove operations.
	 */
	private Cell previousItem = null;

	/**
	 * Constructs an iterator to iterate over all tuples contained in a collection.
	 * @param asgc The collection to iterate over.
	 */
	ASGCollectionIterator(ASGCollection asgc)
	{
		this.nextItem = asgc.root;
	}

	/**
	 * Removes the last element returned by <code>next()</code> from the
	 * ASG collection.
	 *
	 * @see java.util.Iterator#remove()
	 */
	public void remove()
	{
		// the removed cons cell takes over the contents of its tail and is the next one to visit
		previousItem.mimicThisCell(nextItem);
		nextItem = previousItem;
	}

	/**
	 * Returns true if the iteration has more elements.
	 */
	public boolean hasNext()
	{
		// Any nil constructor ends the iteration, whatever the collection kind.
		return !(nextItem.isNilConstructor());
	}

	/**
	 * Returns the next ASG item in the collection.
	 */
	public Object next()
	{
		// The cons cell just passed is kept, so remove() can overwrite it with its tail.
		previousItem = nextItem;
		nextItem = nextItem.r();
		return previousItem.l().r(); // Cons has left branch and right branch, right branch has the item, which may be a tuple

	}

	/**
	 * For debugging.
	 */
	public static void main(String[] args)
	{
		try
		{
			String layT1Query = "[{1,2},{2,2},{3,2},{4,2},{5,2},{6,2}]";
			ASGCollection asgColl1 = new ASGCollection(layT1Query);
			System.out.println("Type: " + asgColl1.getCollectionType());
			System.out.println();

			System.out.println("Size: " + asgColl1.getCollectionSize());

			Iterator it1 = asgColl1.iterator();
			System.out.println("Item1: " + new ASG((Cell) it1.next()));
			System.out.println("Item1: " + new ASG((Cell) it1.next()));
			it1.remove();
			System.out.println("Item1: " + new ASG((Cell) it1.next()));

			Iterator it2 = asgColl1.iterator();
			System.out.println("Item2: " + new ASG((Cell) it2.next()));
			System.out.println("Item2: " + new ASG((Cell) it2.next()));

			LinkedList lst = new LinkedList();
			lst.add("1");
			lst.add("2");
			lst.add("3");
			lst.add("4");

			Iterator it3 = lst.iterator();
			System.out.println("ListItem: " + it3.next());
			System.out.println("ListItem: " + it3.next());
			it3.remove();
			System.out.println("ListItem: " + it3.next());

			Iterator it4 = lst.iterator();
			System.out.println("ListItem: " + it4.next());
			System.out.println("ListItem: " + it4.next());
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}

	}

}
