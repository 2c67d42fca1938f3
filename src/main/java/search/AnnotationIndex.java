/*
 * Immutable pair of publication id and reader document index; equals and hashCode use both fields
 * and nothing else, so it works as a map or set key.
 */
package search;

public final class AnnotationIndex {

    public final int publicationId;
    public final int readerDocumentIndex;

    public AnnotationIndex(int publicationId, int readerDocumentIndex) {
        this.publicationId = publicationId;
        this.readerDocumentIndex = readerDocumentIndex;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AnnotationIndex)) return false;

        AnnotationIndex otherIndex = (AnnotationIndex) other;
        if (publicationId != otherIndex.publicationId) return false;
        if (readerDocumentIndex != otherIndex.readerDocumentIndex) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For example, (2, 5) hashes to 31*2+5 = 67, and so does (1, 36); equals still tells them
        // apart.
        return 31 * publicationId + readerDocumentIndex;
    }

    @Override
    public String toString() {
        return "AnnotationIndex(publicationId=" + publicationId + ", readerDocumentIndex=" + readerDocumentIndex + ")";
    }
}
