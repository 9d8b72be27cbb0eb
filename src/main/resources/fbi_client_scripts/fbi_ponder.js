// Client script loaded by FbiPonderPlugin: hands PonderJS's registry and tag events to FbiPonderScenes.
const FbiPonderScenes = Java.loadClass('com.cyvavio.aeronauticsflybyinstruments.client.ponder.FbiPonderScenes')

Ponder.registry(event => FbiPonderScenes.register(event))
Ponder.tags(event => FbiPonderScenes.tags(event))
