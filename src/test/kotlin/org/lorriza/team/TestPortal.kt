package org.lorriza.team

import org.junit.rules.ExternalResource
import org.lorriza.team.data.AppConfig
import org.lorriza.team.stubs.portal.PortalStub

/** Starts the portal stand-in (stubs/portal) on a free port and points AppConfig at it. */
object TestPortal {
    private var running: PortalStub? = null

    fun start(): PortalStub {
        stop()
        val stub = PortalStub.start()
        AppConfig.baseUrl = stub.baseUrl
        AppConfig.updateMetadataUrl = stub.updateUrl
        AppConfig.teamApiKey = stub.token
        running = stub
        return stub
    }

    fun stop() {
        running?.stop()
        running = null
    }
}

/** For Compose tests: `@get:Rule(order = 0) val portal = PortalRule()`; the stand-in runs for each test. */
class PortalRule : ExternalResource() {
    private var started: PortalStub? = null
    val stub: PortalStub get() = started ?: error("PortalRule läuft nicht")

    override fun before() {
        started = TestPortal.start()
    }

    override fun after() {
        TestPortal.stop()
        started = null
    }
}
