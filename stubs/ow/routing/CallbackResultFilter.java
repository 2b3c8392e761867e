// Stand-in for the overlay library (package ow.routing), written for this project.
package ow.routing;

import java.io.Serializable;

/**
 * Marker for the object that travels with a routed request and tells a
 * {@link CallbackOnRoute} how to shape its result.
 */
public interface CallbackResultFilter extends Serializable {
}
