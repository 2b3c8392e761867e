package uk.ac.ic.doc.automed.wrappers;

/**
 * A query in the language of a data source, as a wrapper passes it to
 * {@link SQLWrapper#executeLocalQuery(AutoMedQuery)}.
 */
public abstract class AutoMedQuery {
}
