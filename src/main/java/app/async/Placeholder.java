/*
 * Empty type with no members; MainExecutor passes a null one to TaskQueue.
 */
package app.async;

public class Placeholder {
}
