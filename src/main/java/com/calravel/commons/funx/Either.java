package com.calravel.commons.funx;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;

/**
 * One of two values: a left one or a right one (by convention the right one is the wanted result).
 */
public final class Either<L, R> {
    private final L left;
    private final R right;
    /**
     * The side is kept apart from the values, so either side may hold null.
     */
    private final boolean isRight;

    private Either(L left, R right, boolean isRight) {
        this.left = left;
        this.right = right;
        this.isRight = isRight;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, false);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, true);
    }

    public boolean isLeft() {
        return !isRight;
    }

    public boolean isRight() {
        return isRight;
    }

    /** @throws NoSuchElementException when this is a right one */
    public L getLeft() {
        if (isRight) throw new NoSuchElementException("Either is right");
        return left;
    }

    /** @throws NoSuchElementException when this is a left one */
    public R getRight() {
        if (!isRight) throw new NoSuchElementException("Either is left");
        return right;
    }

    /** Maps the right value; a left one stays as it is. */
    /** The same side, its value through the first function (left) or the second (right). */
    public <L2, R2> Either<L2, R2> mapBoth(Function<? super L, ? extends L2> leftMapper, Function<? super R, ? extends R2> rightMapper) {
        // Exactly one mapper runs; the other one is never called.
        return isLeft() ? left(leftMapper.apply(getLeft())) : right(rightMapper.apply(getRight()));
    }

    public <R2> Either<L, R2> map(Function<? super R, ? extends R2> mapper) {
        // A left one becomes a new Either with the same value; the mapper is not called.
        return isRight ? right(mapper.apply(right)) : left(left);
    }

    @Override
    public boolean equals(Object o) {
        // The side and both values must match, so Left(null) and Right(null) differ by isRight
        // alone.
        if (!(o instanceof Either)) return false;
        final Either<?, ?> other = (Either<?, ?>) o;
        return isRight == other.isRight && Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        // Hashes the side too, as equals compares it.
        return Objects.hash(left, right, isRight);
    }

    @Override
    public String toString() {
        // e.g. "Right(5)" or "Left(null)".
        return isRight ? "Right(" + right + ")" : "Left(" + left + ")";
    }
}
