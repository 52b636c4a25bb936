package kotlinx.coroutines.e2

interface a_2
