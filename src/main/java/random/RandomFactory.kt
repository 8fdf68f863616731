package random

/** Makes random sources from seeds. */
object RandomFactory {
    @JvmStatic
    fun create(seed: Long): kotlin.random.Random = kotlin.random.Random(seed)
}
