// Stand-in for Play services' factory that an ObjectPool makes its items with.
package common;

public interface ItemFactory {
}
