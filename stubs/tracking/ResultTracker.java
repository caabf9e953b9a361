// Stand-in for Play services' tracker of the calls whose results are pending.
package tracking;

public final class ResultTracker {
}
