/*
 * Wraps a Double so two values compare by their signed difference, which gives a size as well as
 * an order.
 */
package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

class ComparableDouble implements ComparableExact
{
    private Double d;

    public ComparableDouble(Double d)
    {
	this.d = d;
    }

    public double compareTo(Object o)
    {
	return compareTo((ComparableDouble) o);
    }

    public double compareTo(ComparableDouble cd)
    {
	// For example, 3.5 against 1.0 yields 2.5, and a positive result means this value is larger.
	return doubleValue() - cd.doubleValue();
    }

    public double doubleValue()
    {
	return d;
    }

    public String toString()
    {
	return d.toString();
    }
}
