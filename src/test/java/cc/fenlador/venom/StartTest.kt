/*
 * Checks that a freshly joined player finds their own name in the reply to their /list.
 */
package cc.fenlador.venom

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {

    @Test
    fun `a joined player is listed`() {
        val out = TestServer.run("join Lister", "Lister: /list", expect = "Lister]")
        assertTrue(out.any { it.startsWith("[to Lister]") && it.substringAfter("] ").contains("Lister") }, out.toString())
    }
}
