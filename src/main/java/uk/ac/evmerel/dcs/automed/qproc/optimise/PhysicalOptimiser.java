package uk.ac.evmerel.dcs.automed.qproc.optimise;

/**
 * The physical optimisation phase, which chooses how the data sources are accessed. It holds no
 * choices of its own: the annotation phase sends each data source the largest sub-queries it can
 * answer.
 */
public class PhysicalOptimiser {
}
