-- The app's recent-contact IQ (<query xmlns="recentContact">): a set (deleting conversations, in an
-- <operate value="del">uid,uid</operate> child) is answered with the same query, so the client removes
-- them; a get is answered with an empty list (the list itself comes from minebex.im.contacts.get).
local st = require "util.stanza";

module:hook("iq/self/recentContact:query", function(event)
    local origin, stanza = event.origin, event.stanza;
    local reply = st.reply(stanza);
    if stanza.attr.type == "set" then
        reply:add_child(stanza.tags[1]);
    else
        reply:tag("query", { xmlns = "recentContact" });
    end
    origin.send(reply);
    return true;
end);
