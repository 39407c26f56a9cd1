/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.norberel.location;

public interface LocationCallback
{
}
