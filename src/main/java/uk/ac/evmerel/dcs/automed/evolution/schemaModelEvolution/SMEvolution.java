package uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution;

import uk.ac.evmerel.dcs.automed.evolution.Evolution;
import uk.ac.evmerel.dcs.automed.evolution.EvolutionException;
import uk.ac.evmerel.dcs.automed.evolution.EvolutionUtility;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * Base for the evolution of a schema into its evolved form by one primitive transformation.
 * processEvolution finds that transformation and hands it to the hook for its kind.
 */
public abstract class SMEvolution implements Evolution 
{
	/**
	 * Always EVOLVE_SCHEMAMODEL once construction succeeds.
	 */
	protected int evolutionType;
	/**
	 * Whether the integration network is evolved along with the schema, or only repaired.
	 */
	protected boolean evolve;
	protected Schema extSchema;
	protected Schema evolvedExtSchema;

	public abstract void processRenameTransformation(Transformation t);

	public abstract void processAddTransformation(Transformation t);

	public abstract void processDeleteTransformation(Transformation t);

	public abstract void processExtendTransformation(Transformation t);

	public abstract void processContractTransformation(Transformation t);

	/**
	 * @param type the evolution type, EVOLVE_SCHEMAMODEL.
	 * @param evolve whether the integration network is evolved along with the schema.
	 * @param extSchema the schema before the change.
	 * @param evolvedExtSchema the schema one transformation after it.
	 * @throws SMEvolutionException for any other type.
	 */
	public SMEvolution(int type, boolean evolve, Schema extSchema, Schema evolvedExtSchema)
	throws SMEvolutionException
	{
		if (type != EVOLVE_SCHEMAMODEL)
			throw new SMEvolutionException("Invalid Value For Evolution Type: " + type);
		this.evolutionType = type;
		this.evolve = evolve;
		this.extSchema = extSchema;
		this.evolvedExtSchema = evolvedExtSchema;
	}

	public int getEvolutionType()
	{
		return this.evolutionType;
	}

	/**
	 * Reads the transformation from extSchema to evolvedExtSchema and calls the hook for its
	 * action, read from extSchema: 1 add, 2 delete, 3 rename, 4 extend, 5 contract. An ident
	 * step (6) changes nothing.
	 * 
	 * @throws SMEvolutionException if no transformation joins the two schemas.
	 */
	public void processEvolution() throws SMEvolutionException
	{
		Transformation t;
		try
		{
			t = EvolutionUtility.getTransformationBetweenSchemas(extSchema, evolvedExtSchema);
		}
		catch (EvolutionException e)
		{
			// Only the message of the cause is kept, and its stack trace is dropped.
			throw new SMEvolutionException(e.getMessage());
		}
		switch (t.getActionFrom(extSchema))
		{
		case 1:
			// Each hook gets the whole transformation and returns nothing, so its only outcome is
			// what it does itself.
			processAddTransformation(t);
			break;
		case 2:
			processDeleteTransformation(t);
			break;
		case 3:
			processRenameTransformation(t);
			break;
		case 4:
			processExtendTransformation(t);
			break;
		case 5:
			processContractTransformation(t);
			break;
		// Ident steps and unknown codes are ignored without any error.
		default:
			break;
		}
	}
}
