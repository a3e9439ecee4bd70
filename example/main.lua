-- The example game: prints each runtime event; on "applicationOpen" it requests the event's url and
-- prints the response, then quits. With no url it quits after the first frame.
local network = require "plugin.tpnnetworking"
local waiting = false

Runtime = {}

function Runtime:dispatchEvent(event)
    print("event", event.name, event.type, event.url)
    if event.type == "applicationOpen" then
        waiting = true
        network.request(event.url, "GET", function(ended)
            print("status", ended.status)
            print("response", ended.response)
            love.event.quit()
        end)
    end
end

function love.update(dt)
    _flushNativeCallbacks()
    if not waiting then
        love.event.quit()
    end
end
