// Stand-in for Play services' Feature: one feature an API call may require.
package common;

public final class Feature {
}
