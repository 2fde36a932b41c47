/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package app.server.v2;

public interface IVersionCallback {
}
