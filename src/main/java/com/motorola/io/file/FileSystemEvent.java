/*
 * Event type with no fields or methods, passed to the root callbacks.
 */
package com.motorola.io.file;

public class FileSystemEvent {
}
