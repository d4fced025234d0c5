package elrorio.data

/**
 * Trains is an Array, so generated equals and hashCode compare it by reference.
 */
data class NextTrains(
        val Trains: Array<NextTrain>?
)
