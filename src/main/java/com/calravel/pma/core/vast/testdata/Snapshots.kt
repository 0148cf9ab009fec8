/*
 * Names the XML snapshot resources of VAST responses that the parsing code can be checked against,
 * each entry holding its classpath resource path.
 */
package com.calravel.pma.core.vast.testdata

internal enum class Snapshots(val resourceName: String) {
    Vast3_20241010_1(
        resourceName = "/getmediavast-20241010.xml"
    ),
    Vast3_20241010_2(
        resourceName = "/getmediavast-20241010-2.xml.xml"
    ),
    Vast3_20241031(
        resourceName = "/getmediavast-20241031.xml"
    ),
    Vast3_20241031_fake(
        resourceName = "/getmediavast-20241031-fake.xml"
    ),
}
