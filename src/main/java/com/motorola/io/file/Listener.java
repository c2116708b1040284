package com.motorola.io.file;

// file system event listener that ignores all events
class Listener implements FileSystemListener {

        /**
         * Deliberately empty, as is rootRemoved.
         */
        public void rootAdded(FileSystemEvent fse) {
        }

        public void rootRemoved(FileSystemEvent fse) {
        }
}
